/*
 * Shows one category of cast videos as a feed by filling the hooks BaseFeedFragment calls: row
 * creation and binding, refresh of newer items, paging of older ones and the floating button. The
 * Category comes in through newInstance as an argument and is read in onCreate. onActivityCreated
 * starts CachedCastLoader to show the rows onPause saved to preferences, and that loader falls
 * back to loadItems when nothing is cached. Later requests go through ItemParser, whose callbacks
 * hand results to onRefreshComplete or onLoadMoreComplete. Each row's player is released when the
 * row is recycled, and the shared VideoPlayer is released on pause.
 */
package org.syroto.daily.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.HttpUrl;
import com.umeng.a.b_2;
import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.syroto.daily.CastDetailActivity;
import org.syroto.daily.R;
import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.media.LoadMode;
import org.syroto.daily.model.CastItem;
import org.syroto.daily.model.Category;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.task.DailyListCallback;
import org.syroto.daily.task.ItemParser;
import org.syroto.daily.share.ShareHelper;
import org.syroto.daily.share.VideoPlayer;

public class CastListFragment extends BaseFeedFragment {
    /**
     * Null until onCreate reads it from the arguments; while it is null, loadItems and loadMore
     * send no cid parameter.
     */
    Category category = null;

    /**
     * The category goes into the arguments Bundle as a Serializable because Android re-creates
     * fragments through the no-argument constructor and restores only their arguments. onCreate
     * reads it back under the same "cast_category" key.
     */
    public static CastListFragment newInstance(Category category) {
        CastListFragment fragment = new CastListFragment();
        Bundle args = new Bundle();
        args.putSerializable("cast_category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the layout params from the row XML apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_cast_video_list, parent, false);
        CastViewHolder holder = new CastViewHolder(this, v);
        return holder;
    }

    /**
     * Builds a chooser whose main choice records a video limited by EXTRA_DURATION_LIMIT 6
     * (seconds, per MediaStore), and adds the gallery pick intent as an extra initial choice. Both
     * choices are started with request code 2.
     */
    @Override
    protected void onFabClick() {
        // pick an existing video from the gallery
        Intent getIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getIntent.setType("video/*");

        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 6);
        // The recording goes to a new UUID-named .mp4 in a "capture" folder of the app's external
        // cache, and mkdirs creates the folder on first use. The file Uri is kept in captureUri
        // and also sent as EXTRA_OUTPUT, which tells the capture app where to write.
        File movie2 = new File(getActivity().getApplicationContext().getExternalCacheDir(),
                "capture");
        if (!movie2.exists()) {
            movie2.mkdirs();
        }
        captureUri = Uri.fromFile(new File(movie2, UUID.randomUUID() + ".mp4"));

        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        Intent pickIntent = Intent.createChooser(videoIntent, getString(R.string.compose_button));
        pickIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{getIntent});
        startActivityForResult(pickIntent, 2);
    }

    /**
     * Binds a cast item to its view holder and wires up the item's click handlers.
     *
     * @param holder   holder
     * @param position position
     * @param item     item
     */
    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position,
                                      final VideoItem item) {
        // Holders are reused across items, so every text, image and listener is set again on each
        // bind, and nothing from the previous item is left over.
        final CastViewHolder viewHolder = (CastViewHolder) holder;
        final CastItem castItem = (CastItem) item;
        viewHolder.titleView.setText(item.title);
        // viewCountView is the holder's name for the R.id.videoDuration view, so it shows the
        // formatted duration, not a count.
        viewHolder.viewCountView.setText(ShareHelper.formatDuration(castItem.duration));
        viewHolder.dateView.setText(ShareHelper.formatTimestamp(castItem.modified));
        viewHolder.likeCountView.setText(String.valueOf(item.thumbUp));
        viewHolder.dislikeCountView.setText(String.valueOf(item.thumbDown));
        viewHolder.commentCountView.setText(String.valueOf(item.commentCount));
        Glide.with(getActivity().getApplicationContext()).load(item.thumbnailUrl)
                .placeholder(R.mipmap.cms_profile_dft_icon_l)
                .error(R.mipmap.cms_profile_dft_icon_hl)
                .centerCrop().into(viewHolder.thumbnailView);
        restoreThumbState(item, viewHolder.likeCountView, viewHolder.dislikeCountView);
        updateFavoriteStatus(item, viewHolder.favoriteButton);
        viewHolder.playerView.bind(castItem, getActivity());
        viewHolder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.playerView.play();
            }
        });
        viewHolder.actionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is passed instead of the bind-time position, so openItemDetail reads
                // getAdapterPosition at click time. That value stays correct after rows above this
                // one are inserted or removed.
                openItemDetail(item, holder);
            }
        });
        viewHolder.commentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItemDetail(item, holder);
            }
        });
        viewHolder.likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                thumbUp(item, viewHolder.likeCountView);
            }
        });
        viewHolder.dislikeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumbDown(item, viewHolder.dislikeCountView);
            }
        });
        viewHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(item, viewHolder.favoriteButton);
            }
        });
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(item);
            }
        });
    }

    /**
     * Stores the row's current adapter position on the item, then starts CastDetailActivity with
     * the item and the shared VideoPlayer's playback position. Afterwards it passes the item's
     * category, id and title to b_2.a as "item_detail_click". If reading the player position
     * fails, the error is logged and the activity still opens, just without the "position" extra.
     */
    public void openItemDetail(VideoItem item, RecyclerView.ViewHolder holder) {
        Intent intent = new Intent(getActivity(), CastDetailActivity.class);
        item.position = ((CastViewHolder) holder).getAdapterPosition();
        intent.putExtra("item", item);
        try {
            intent.putExtra("position", VideoPlayer.getInstance(getContext()).getCurrentPosition());
        } catch (Exception e) {
            Timber.e(e, e.toString());
        }
        startActivity(intent);
        Map<String, String> values = new HashMap<>();
        values.put("category", item.getCategory());
        values.put("vid", item.id);
        values.put("title", item.title);
        b_2.a(getActivity(), "item_detail_click", values);
    }

    /**
     * @param fromSwipe true if triggered by the pull to refresh gesture, in which case the
     *                  refresh indicator is already showing
     */
    @Override
    protected void loadItems(boolean fromSwipe) {
        Timber.d("initiateRefresh[this=%s,category=%s,isDetached=%s]",
                this, category, isDetached());
        // Returns quietly once the fragment has no activity or is detached, for example when
        // CachedCastLoader calls back after the user has left.
        if (getActivity() == null || isDetached()) {
            return;
        }
        if (!fromSwipe) {
            // A swipe already shows the spinner. Otherwise the spinner is turned on through post,
            // so the call runs from the view's message queue and not inside the current call.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        // Item 0's modified is sent as max_modified. An empty list sends 0.
        long maxModified = (adapter.getItemCount() > 0)
                ? adapter.getItem(0).modified : 0;
        // The configured URL is copied part by part into a builder so that cid, cat=cast and
        // max_modified can be added after its existing query. For example, with a newest item
        // whose modified is 5000 in category 7, the query gains cid=7&cat=cast&max_modified=5000.
        HttpUrl url = HttpUrl.parse(ApiConfig.getInstance().getRefreshListUrl());
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(url.scheme()).host(url.host())
                .port(url.port()).encodedPath(url.encodedPath())
                .encodedQuery(url.encodedQuery());
        if (category != null) {
            builder.addQueryParameter("cid", String.valueOf(category.id));
        }
        builder.addQueryParameter("cat", "cast");
        builder.addQueryParameter("max_modified", String.valueOf(maxModified));
        // fromSwipe is handed to ItemParser and comes back as fromSwipeGesture, so
        // onRefreshComplete knows how the refresh began.
        ItemParser parser = new ItemParser(getActivity().getApplicationContext(),
                LoadMode.REFRESH, fromSwipe, new DailyListCallback() {
            @Override
            public void onItemsLoaded(List<VideoItem> result, LoadMode mode,
                                      boolean fromSwipeGesture) {
                Timber.d("onResult[cast category=%s, result=%s, fromSwipeGesture=%s]",
                        category, result, fromSwipeGesture);
                onRefreshComplete(result, fromSwipeGesture);
            }
        });
        parser.execute(builder.build());
    }

    @Override
    protected void loadMore() {
        Timber.d("initiateLoad[this=%s,category=%s]", this, category);
        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        long current = System.currentTimeMillis();
        long minModified;
        // The last item's modified is sent as min_modified. An empty list uses the current
        // time in milliseconds.
        if (adapter.getItemCount() > 0) {
            minModified = adapter.getItem(adapter.getItemCount() - 1).modified;
        } else {
            minModified = current;
        }

        // Loading is flagged before the request starts, and onLoadMoreComplete later receives the
        // result.
        loadMoreListener.setLoading(true);
        HttpUrl url = HttpUrl.parse(ApiConfig.getInstance().getLoadListUrl());
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(url.scheme()).host(url.host())
                .port(url.port()).encodedPath(url.encodedPath())
                .encodedQuery(url.encodedQuery());
        if (category != null) {
            builder.addQueryParameter("cid", String.valueOf(category.id));
        }
        builder.addQueryParameter("cat", "cast");
        builder.addQueryParameter("min_modified", String.valueOf(minModified));
        // Uses LOAD mode with fromSwipe false, so older items go to onLoadMoreComplete and not to
        // onRefreshComplete.
        ItemParser parser = new ItemParser(getActivity().getApplicationContext(),
                LoadMode.LOAD, false, new DailyListCallback() {
            @Override
            public void onItemsLoaded(List<VideoItem> result, LoadMode mode, boolean fromSwipeGesture) {
                onLoadMoreComplete(result);
            }
        });
        parser.execute(builder.build());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.d("onActivityCreated[this=%s,category=%s]", this, category);
        // Started here because the loader reads the recyclerView adapter, which exists by this
        // point. A new task is created each time because an AsyncTask can execute only once.
        CachedCastLoader task = new CachedCastLoader(this);
        task.execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance, and category then
        // stays null.
        if (getArguments() != null) {
            category = (Category) getArguments().getSerializable("cast_category");
        }
        Timber.d("onCreate[this=%s,category=%s]", this, category);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy[this=%s,category=%s]", this, category);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Timber.d("onDetach[this=%s,category=%s]", this, category);
    }

    @Override
    public void onPause() {
        super.onPause();
        // b_2.b here and b_2.a in onResume are each called with the fragment's name.
        b_2.b("CastListFragment");
        VideoPlayer.getInstance(getActivity()).release();
        List<VideoItem> videos = new ArrayList<>();
        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        // Only the first five rows are saved: a list of 12 stores items 0 to 4, a list of 3 stores
        // all three, and an empty list stores "[]".
        for (int i = 0; i < Math.min(5, adapter.getItemCount()); ++i) {
            videos.add(adapter.getItem(i));
        }
        Timber.d("persistent recent daily casts:[size=%s,items=%s], category:%s",
                videos.size(), videos, category);
        String json = ShareHelper.gson.toJson(videos);
        // apply writes in the background. CachedCastLoader reads the same "dcpkp:" plus category
        // id key on the next onActivityCreated.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit().putString("dcpkp:" + category.id, json).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        b_2.a("CastListFragment");
        Timber.d("onResume[this=%s,category=%s]", this, category);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timber.d("onSaveInstanceState[this=%s]", this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart[this=%s,category=%s]", this, category);
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("onStop[this=%s,category=%s]", this, category);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each row's player is released when RecyclerView recycles the holder, before the holder
        // is bound to another item.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                CastViewHolder castHolder = (CastViewHolder) holder;
                castHolder.playerView.release();
            }
        });
    }
}
