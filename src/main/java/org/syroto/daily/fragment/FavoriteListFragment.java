/*
 * Shows a list of VideoItems as a RecyclerView feed built on BaseFeedFragment. onActivityCreated
 * starts the first loadItems, and each load runs a FavoriteLoadTask with a modified anchor whose
 * callback lands in onRefreshComplete or onLoadMoreComplete. Row binding wires taps to detail
 * screens, vote counts and the favorite button. Votes accepted by the base class, or arriving as
 * sticky ItemVoteEvents, are also sent through FavoriteVoteTask. The action button opens a chooser
 * to record a short video or pick one.
 */
package org.syroto.daily.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.umeng.a.b_2;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.syroto.daily.CastDetailActivity;
import org.syroto.daily.ImageDetailActivity;
import org.syroto.daily.R;
import org.syroto.daily.event.ItemVoteEvent;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.media.LoadMode;
import org.syroto.daily.media.VoteType;
import org.syroto.daily.task.FavoriteListCallback;
import org.syroto.daily.task.FavoriteLoadTask;
import org.syroto.daily.task.FavoriteVoteTask;

/**
 * Favorite items feed. Refresh passes the first row's modified as its anchor and prepends the result.
 * Load-more passes the last row's modified and hands the result to onLoadMoreComplete.
 */
public class FavoriteListFragment extends BaseFeedFragment {
    public static FavoriteListFragment newInstance() {
        FavoriteListFragment fragment = new FavoriteListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_list, parent, false);
        return new FavoriteViewHolder(this, view);
    }

    @Override
    protected void onFabClick() {
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        gallery.setType("video/*");

        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // EXTRA_DURATION_LIMIT is in seconds, so recording stops at six seconds.
        capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 6);
        File cacheDir = new File(getActivity().getApplicationContext().getExternalCacheDir(), "capture");

        if (!cacheDir.exists()) cacheDir.mkdirs();
        // A random UUID name keeps each capture from overwriting an earlier one in the shared
        // capture folder.
        File file = new File(cacheDir, UUID.randomUUID() + ".mp4");
        // The Uri is kept in captureUri as well as passed as EXTRA_OUTPUT, so the fragment still
        // knows the target file after this method returns.
        captureUri = Uri.fromFile(file);

        capture.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        Intent chooser = Intent.createChooser(capture, getString(R.string.favorite_upload_hint));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {gallery});
        startActivityForResult(chooser, 2);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, final VideoItem item) {
        final FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
        viewHolder.title.setText(item.title);
        viewHolder.upCount.setText(String.valueOf(item.thumbUp));
        viewHolder.downCount.setText(String.valueOf(item.thumbDown));

        Glide.with(getActivity().getApplicationContext())
                .load(item.thumbnailUrl)
                .placeholder(R.drawable.image_error)
                .error(R.drawable.image_placeholder)
                .into(viewHolder.thumbnail);

        // Vote and favorite state are applied again on every bind because a recycled holder still
        // shows the previous item's state.
        restoreThumbState(item, viewHolder.upCount, viewHolder.downCount);
        updateFavoriteStatus(item, viewHolder.downButton);

        // Listeners are set anew on each bind so a recycled holder acts on the item it now shows;
        // the thumbnail and the title both open the detail screen.
        viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is passed rather than the position so onItemClick reads the adapter
                // position at tap time, which can differ from the bind-time position after rows
                // are prepended.
                onItemClick(item, holder);
            }
        });
        viewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item, holder);
            }
        });
        viewHolder.upCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumbUp(item, viewHolder.upCount);
            }
        });
        viewHolder.downCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumbDown(item, viewHolder.downCount);
            }
        });
        viewHolder.downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(item, viewHolder.downButton);
            }
        });

        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(item);
            }
        });
    }

    @Override
    protected void onRefreshComplete(List<VideoItem> items, boolean keepOld) {
        // The spinner is stopped before the detach check, so it is cleared even when the rest is
        // skipped.
        refreshLayout.setRefreshing(false);
        Timber.d("onRefreshComplete[this=%s,recyclerView=%s]", this, recyclerView);

        // The task can finish after the fragment has left its activity, and Toast needs a non-null
        // activity.
        if (getActivity() == null || isDetached()) return;

        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        // A null list means the load failed. An empty list shows the not-found message only when
        // the adapter is also empty. With, say, five rows already shown, an empty result prepends
        // nothing and notifies a range of size 0.
        if (items == null) {
            Toast.makeText(getActivity(), R.string.refresh_feed_error, Toast.LENGTH_SHORT).show();
        } else if (!items.isEmpty() || adapter.getItemCount() != 0) {

            adapter.prependItems(items);
            adapter.notifyItemRangeChanged(0, items.size());
        } else {
            Toast.makeText(getActivity(), R.string.refresh_feed_404, Toast.LENGTH_SHORT).show();
        }

        if (isVisible()) recyclerView.scrollToPosition(0);
    }

    public void onItemClick(VideoItem item, RecyclerView.ViewHolder holder) {
        // The tap-time position travels with the item to the detail screen. An ItemVoteEvent
        // carrying it back uses it in onEvent to refresh that one row, and -1 (NO_POSITION) skips
        // the refresh.
        item.position = holder.getAdapterPosition();

        // Putting the constant first lets equals tolerate a null category. Categories other than
        // image and cast open nothing, but the params map below is still built and passed on.
        if ("image".equals(item.getCategory())) {
            Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
            intent.putExtra("item", item);
            startActivity(intent);
        } else if ("cast".equals(item.getCategory())) {
            Intent intent = new Intent(getActivity(), CastDetailActivity.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }

        Map<String, String> params = new HashMap<>();
        params.put("category", item.getCategory());
        params.put("vid", item.id);
        params.put("title", item.title);
        b_2.a(getActivity(), "item_detail_click", params);
    }

    @Override
    protected void loadItems(boolean isRestore) {
        Timber.d("initiateRefresh");
        // Restore loads run without the spinner. post defers setRefreshing to the view's message
        // queue, after the current setup pass.
        if (!isRestore) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }

        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        // A modified of 0 is sent when the list is empty. Otherwise the first row's modified is sent.
        long curSeqId = 0;
        if (adapter.getItemCount() > 0) {
            curSeqId = adapter.getItem(0).modified;
        }
        // isRestore travels through the task and comes back in the callback, reaching
        // onRefreshComplete as keepOld.
        new FavoriteLoadTask(getActivity().getApplicationContext(), LoadMode.REFRESH, isRestore, new FavoriteListCallback() {
            @Override
            public void onItemsLoaded(List<VideoItem> items, LoadMode mode, boolean restore) {
                onRefreshComplete(items, restore);
            }
        }).execute(curSeqId);
    }

    @Override
    protected boolean thumbUp(VideoItem item, TextView upCount) {
        // FavoriteVoteTask runs only when the base class accepts the vote. A rejected vote sends
        // nothing and returns false to the caller.
        boolean valid = super.thumbUp(item, upCount);
        if (valid) {
            new FavoriteVoteTask(getActivity().getApplicationContext(), VoteType.UP).execute(item.id);
        }
        return valid;
    }

    @Override
    protected void loadMore() {
        Timber.d("initiateLoad");
        loadMoreListener.setLoading(true);

        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        // With no rows the anchor is the current time in milliseconds; otherwise it is the last
        // row's modified. For rows with modified 900, 800 and 700, load-more sends 700 while
        // refresh sends 900.
        long curSeqId = System.currentTimeMillis();
        if (adapter.getItemCount() > 0) {
            curSeqId = adapter.getItem(adapter.getItemCount() - 1).modified;
        }
        // Load-more never counts as a restore, and its result goes to onLoadMoreComplete rather
        // than onRefreshComplete.
        new FavoriteLoadTask(getActivity().getApplicationContext(), LoadMode.LOAD, false, new FavoriteListCallback() {
            @Override
            public void onItemsLoaded(List<VideoItem> items, LoadMode mode, boolean restore) {
                onLoadMoreComplete(items);
            }
        }).execute(curSeqId);
    }

    @Override
    protected boolean thumbDown(VideoItem item, TextView downCount) {
        // This mirrors thumbUp: the down vote goes through FavoriteVoteTask only when the base
        // class accepts it.
        boolean valid = super.thumbDown(item, downCount);
        if (valid) {
            new FavoriteVoteTask(getActivity().getApplicationContext(), VoteType.DOWN).execute(item.id);
        }
        return valid;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each time the activity is created, the list loads with the spinner shown, because
        // isRestore is false.
        loadItems(false);
    }

    @Override
    public void onEvent(ItemVoteEvent event) {
        // The sticky event is removed first so it is handled once and not delivered again to later
        // subscribers.
        EventBus.getDefault().removeStickyEvent(event);
        Timber.d("onEvent[event=%s]", event);

        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        // Rows are matched by id. An item that is not in this list is only logged.
        VideoItem item = adapter.getItemById(event.item.id);

        // Counts change on the row held by this adapter, found by id, not on event.item itself.
        if (item != null) {
            if (event.voteType == VoteType.UP) {
                item.thumbUp ++;
            } else {
                item.thumbDown ++;
            }

            new FavoriteVoteTask(getActivity().getApplicationContext(), event.voteType).execute(event.item.id);
            if (-1 != event.item.position) {
                adapter.notifyItemChanged(event.item.position);
            }
        } else {
            Timber.e("not existed item:%s", event.item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        b_2.b("FavoriteListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        b_2.a("FavoriteListFragment");
    }
}
