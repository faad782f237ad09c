/*
 * Shows a vertical list of VideoItems in a RecyclerView backed by FeedAdapter, and leaves view
 * holders, binding, loading and the floating button's action to subclasses. A swipe refresh calls
 * loadItems(true), and reaching the bottom calls loadMore through EndlessScrollListener. The
 * subclass reports back through onRefreshComplete, which prepends, or onLoadMoreComplete, which
 * appends, and each notifies the adapter of the inserted range. Between onStart and onStop the
 * fragment is registered with EventBus for sticky events, so vote events update counts and origin
 * events trigger a reload without a hint. Capture results are forwarded to PublishActivity.
 */
package org.syroto.daily.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

import de.greenrobot.event.EventBus;
import timber.log.Timber;
import org.syroto.daily.PublishActivity;
import org.syroto.daily.R;
import org.syroto.daily.event.ItemVoteEvent;
import org.syroto.daily.event.OriginEvent;
import org.syroto.daily.media.VoteType;
import org.syroto.daily.model.VideoItem;

public abstract class BaseFeedFragment extends ItemActionFragment {
    protected RecyclerView recyclerView;
    protected EndlessScrollListener loadMoreListener;
    protected ProgressBar progressBar;
    protected FloatingActionButton fab;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Fallback location that onActivityResult uses when a capture result carries no Uri; it is
     * null until something assigns it.
     */
    protected Uri captureUri = null;

    /**
     * Called from FeedAdapter.onCreateViewHolder for every new row view.
     */
    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onFabClick();

    /**
     * Called from FeedAdapter.onBindViewHolder with the item at that position in the adapter's
     * list.
     */
    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, VideoItem videoItem);

    /**
     * A null list is treated as a failed load and an empty list as nothing more to load, and each
     * shows its own toast; the adapter is left unchanged in both cases.
     */
    protected void onLoadMoreComplete(List<VideoItem> videoItems) {
        Timber.d("onLoadComplete[this=%s]", this);
        // Stops here so no toast or view work happens once the fragment has left its activity.
        if (null == getActivity() || isDetached()) return;
        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        if (null == videoItems) {
            Toast.makeText(getActivity(), 2131165226, Toast.LENGTH_SHORT).show();
        } else {
            if (videoItems.isEmpty()) {
                Toast.makeText(getActivity(), 2131165228, Toast.LENGTH_SHORT).show();
            } else {
                // The old count is read before appending because it becomes the first inserted
                // index. For example, with 20 rows and 10 new items, rows 20 to 29 are reported as
                // inserted.
                int position = adapter.getItemCount();
                adapter.appendItems(videoItems);
                adapter.notifyItemRangeInserted(position, videoItems.size());
            }
        }
        // Clearing the flag hides the progress bar and lets EndlessScrollListener call loadMore
        // again on the next bottom hit.
        loadMoreListener.setLoading(false);
    }

    /**
     * Handles null as failure and empty as no news, like onLoadMoreComplete. The empty-list toast
     * appears only when showHint is true, which is the swipe-refresh path and not the OriginEvent
     * reload.
     */
    protected void onRefreshComplete(List<VideoItem> videoItems, boolean showHint) {
        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        // The spinner is stopped before the early return so it does not keep spinning when the
        // fragment is gone.
        refreshLayout.setRefreshing(false);
        if (null == getActivity() || isDetached()) return;
        if (null == videoItems) {
            Toast.makeText(getActivity(), 2131165250, Toast.LENGTH_SHORT).show();
        } else {
            if (videoItems.isEmpty()) {
                if (showHint) {
                    Toast.makeText(getActivity(), 2131165251, Toast.LENGTH_SHORT).show();
                }
            } else {
                adapter.prependItems(videoItems);
                // New items go in at the top. With 5 new items, rows 0 to 4 are reported as
                // inserted and the existing rows shift down by 5.
                adapter.notifyItemRangeInserted(0, videoItems.size());
            }
        }
        // Jumping to the top shows the freshly prepended items, but only while the fragment is on
        // screen.
        if (isVisible()) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Called with true from the swipe refresh and with false from onEvent(OriginEvent).
     */
    protected abstract void loadItems(boolean showHint);

    protected abstract void loadMore();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is an image capture, 2 a video capture.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // If the result carries no Intent or no data, captureUri is used as the file
                // location instead.
                Uri presetUri = null == data || null == data.getData() ? captureUri : data.getData();
                Timber.d("capture image[uri=%s]", presetUri);
                Intent intent = new Intent(getActivity(), PublishActivity.class);
                // Image captures go to PublishActivity under the category "image", and video
                // captures under "cast".
                intent.putExtra("category", "image");
                intent.putExtra("capture_file_uri", presetUri);
                startActivity(intent);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Uri presetUri = null == data || null == data.getData() ? captureUri : data.getData();
                Timber.d("capture video[uri=%s]", presetUri);
                Intent intent = new Intent(getActivity(), PublishActivity.class);
                intent.putExtra("category", "cast");
                intent.putExtra("capture_file_uri", presetUri);
                startActivity(intent);
            }
        }
        // Passed to super for every request code, so results this method ignores still reach the
        // base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the view that is
        // returned.
        View parent = inflater.inflate(2130968629, container, false);
        refreshLayout = (SwipeRefreshLayout) parent.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        progressBar = (ProgressBar) parent.findViewById(R.id.progressBar);
        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The listener keeps this fragment so it can call loadMore and show or hide progressBar,
        // which must already be found before any setLoading call.
        loadMoreListener = new EndlessScrollListener(this);
        recyclerView.addOnScrollListener(loadMoreListener);
        // OnScrollChangeListener exists only from API 23, and here it only logs the scroll
        // offsets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Timber.d("onScrollChange[scrollX=%d, scrollY=%d, oldScrollX=%d, oldScrollY=%d]", scrollX, scrollY, oldScrollX, oldScrollY);
                }
            });
        }
        // A fresh adapter is made each time the view is created, so rows held by an earlier view
        // are not carried over.
        recyclerView.setAdapter(new FeedAdapter(this));
        fab = (FloatingActionButton) parent.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFabClick();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                               @Override
                                               public void onRefresh() {
                                                   loadItems(true);
                                               }
                                           }
        );
        return parent;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The item is looked up by id. A vote on an item not in this feed is logged and ignored, and
     * the sticky event is left for the feed that holds the item.
     */
    public void onEvent(ItemVoteEvent event) {
        Timber.d("onEvent[event=%s]", event);
        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        VideoItem videoItem = adapter.getItemById(event.item.id);
        if (null != videoItem) {
            // The sticky event is cleared only by the feed that holds the item, so other feeds can
            // still receive it.
            EventBus.getDefault().removeStickyEvent(event);
            if (event.voteType == VoteType.UP) {
                videoItem.thumbUp++;
            } else {
                videoItem.thumbDown++;
            }
            // A position of -1 means no row to redraw, so the counts change in the model but
            // appear only when that row is bound again.
            if (-1 != event.item.position) {
                adapter.notifyItemChanged(event.item.position);
            }
        } else {
            Timber.e("not existed item:%s", event.item);
        }
    }

    /**
     * The sticky event is removed first so it is not delivered again on the next registerSticky,
     * and the reload shows no empty-result hint.
     */
    public void onEvent(OriginEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        Timber.d("onEvent[event=%s]", event);
        loadItems(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky also delivers sticky events posted while the fragment was stopped. It is
        // paired with unregister in onStop, so events reach onEvent only while started, after
        // onCreateView has set recyclerView.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
