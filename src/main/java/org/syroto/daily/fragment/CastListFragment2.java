/*
 * Shows a feed of cast videos for one search query, which onCreate reads from the fragment
 * arguments. onActivityCreated calls refresh. refresh requests the configured search URL with the
 * query and the current time as min_modified, and showResults puts the answer at the top of the
 * list. loadMore requests with the last shown item's modified value and passes the answer to
 * onLoadMoreComplete. bindItemViewHolder fills each CastViewHolder2 and wires its taps to
 * playback, the detail screen, thumb, favorite and share actions. Playback is released when a row
 * is recycled and when the fragment pauses.
 */
package org.syroto.daily.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.HttpUrl;
import timber.log.Timber;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.syroto.daily.CastDetailActivity;
import org.syroto.daily.R;
import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.model.CastItem;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.media.LoadMode;
import org.syroto.daily.share.ShareHelper;
import org.syroto.daily.share.VideoPlayer;
import org.syroto.daily.task.DailyListCallback;
import org.syroto.daily.task.ItemParser;

public class CastListFragment2 extends BaseFeedFragment {

    /**
     * Search text read from the "q" argument in onCreate; it stays null when no arguments were
     * set, and every request in this class sends it.
     */
    String query = null;

    /**
     * Keeps the query under "q" in the argument bundle, which the system restores when it
     * recreates the fragment.
     */
    public static CastListFragment2 newInstance(String query) {
        CastListFragment2 fragment = new CastListFragment2();
        Bundle args = new Bundle();
        args.putString("q", query);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Callback target of refresh. It clears the spinner first, even when the fragment is no longer
     * attached. A null result is reported as an unknown error and an empty list as the end of the
     * list. Otherwise the items are inserted at the top and that range is notified, so 5 items
     * take positions 0 to 4. The list jumps to the top only while the fragment is visible.
     */
    final void showResults(List<VideoItem> result) {
        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        refreshLayout.setRefreshing(false);
        if (getActivity() != null && !isDetached()) {
            if (result == null) {
                Toast.makeText(getActivity(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
            } else if (result.isEmpty()) {
                Toast.makeText(getActivity(), R.string.prompt_list_end, Toast.LENGTH_SHORT).show();
            } else {
                adapter.prependItems(result);
                adapter.notifyItemRangeInserted(0, result.size());
            }
            if (isVisible()) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    private void refresh() {
        Timber.d("initiateRefresh[this=%s,query=%s,isDetached=%s]", this, query, isDetached());
        if (getActivity() == null || isDetached())
            return;
        // Posted to the view's message queue instead of called directly, so the spinner is
        // switched on after the work already queued there.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Current time in milliseconds, sent below as min_modified.
        long max_modified = System.currentTimeMillis();

        HttpUrl url = HttpUrl.parse(ApiConfig.getInstance().getSearchListUrl());
        // Rebuilds the configured URL piece by piece so that extra query parameters are appended
        // after any query the URL already carries.
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(url.scheme())
                .host(url.host())
                .port(url.port())
                .encodedPath(url.encodedPath())
                .encodedQuery(url.encodedQuery());
        // String.valueOf turns a null query into the text "null", whereas loadMore passes query
        // unchanged.
        urlBuilder.addQueryParameter("q", String.valueOf(query));
        urlBuilder.addQueryParameter("cat", "cast");
        urlBuilder.addQueryParameter("min_modified", String.valueOf(max_modified));
        // The parser's callback forwards the loaded list to showResults, which prepends it.
        ItemParser loadMoreTask = new ItemParser(getActivity().getApplicationContext(), LoadMode.LOAD, false, new DailyListCallback() {

            @Override
            public void onItemsLoaded(List<VideoItem> result, LoadMode mode, boolean fromSwipeGesture) {
                Timber.d("onResult[query=%s, result=%s, fromSwipeGesture=%s]", query, result, fromSwipeGesture);
                showResults(result);
            }
        });
        loadMoreTask.execute(urlBuilder.build());
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching, because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cast_item, parent, false);
        return new CastViewHolder2(this, view);
    }

    @Override
    protected void onFabClick() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("video/*");

        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Limits recording to 6 seconds, the unit that EXTRA_DURATION_LIMIT uses.
        captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 6);

        // Create the file where the captured video should go
        File cacheDir = new File(getActivity().getApplicationContext().getExternalCacheDir(), "capture");
        // mkdirs creates the capture folder and any missing parents; its result is not checked.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // A random UUID name keeps each capture from overwriting an earlier file.
        File captureOutputFile = new File(cacheDir, UUID.randomUUID() + ".mp4");
        // Kept in captureUri as well as in the intent, so the output location is still known when
        // the result for request code 2 arrives.
        captureUri = Uri.fromFile(captureOutputFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        // The chooser offers the camera intent first and adds the gallery pick intent as an extra
        // choice.
        Intent chooser = Intent.createChooser(captureIntent, getString(R.string.prompt_select_category));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
        // Request code for the picked or captured video
        startActivityForResult(chooser, 2);

    }

    @Override
    protected void bindItemViewHolder(final RecyclerView.ViewHolder holder, int position, final VideoItem item) {

        // Both casts assume that this adapter holds only CastViewHolder2 rows and CastItem data;
        // any other type throws ClassCastException.
        final CastViewHolder2 castHolder = (CastViewHolder2) holder;
        final CastItem castItem = (CastItem) item;
        castHolder.title.setText(item.title);
        // publishedDate shows the formatted duration and modifiedDate the modified timestamp. The
        // count views below show thumbUp, thumbDown and commentCount.
        castHolder.publishedDate.setText(ShareHelper.formatDuration(castItem.duration));
        castHolder.modifiedDate.setText(ShareHelper.formatTimestamp(castItem.modified));
        castHolder.viewCount.setText(String.valueOf(item.thumbUp));
        castHolder.favoriteCount.setText(String.valueOf(item.thumbDown));
        castHolder.commentCount.setText(String.valueOf(item.commentCount));

        // Loaded with the application context. A placeholder shows while loading, a fallback image
        // replaces it on error, and the image is cropped to fill the thumbnail.
        Glide.with(getActivity().getApplicationContext())
                .load(item.thumbnailUrl)
                .placeholder(R.drawable.landscape_default)
                .error(R.drawable.landscape_failed)
                .centerCrop()
                .into(castHolder.thumbnail);

        // These helpers run after the counts and icons are written, so the setText calls above do
        // not overwrite what they change in these views.
        restoreThumbState(item, castHolder.viewCount, castHolder.favoriteCount);

        updateFavoriteStatus(item, castHolder.shareButton);

        // Binds the row's player controller to this item; a tap on the thumbnail starts it.
        castHolder.videoPlayer.bind(castItem, getActivity());
        // Listeners are set again on every bind, because a recycled holder would otherwise keep
        // the callbacks of its previous item.
        castHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View thumbnail) {
                castHolder.videoPlayer.play();
            }
        });

        // The action area and the comment count both open the detail screen.
        castHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(item, holder);
            }
        });
        castHolder.commentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(item, holder);
            }
        });
        // viewCount works as the thumb-up control and favoriteCount as the thumb-down control;
        // each handler receives the view that was tapped.
        castHolder.viewCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumbUp(item, castHolder.viewCount);
            }
        });
        castHolder.favoriteCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumbDown(item, castHolder.favoriteCount);
            }
        });

        // shareButton toggles the favorite, while moreButton shares the item.
        castHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite(item, castHolder.shareButton);
            }
        });
        castHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(item);
            }
        });

    }

    /**
     * Opens CastDetailActivity for the tapped row. It passes the item with its adapter position
     * and, when it can be read, the shared player's current playback position.
     */
    public void openDetail(final VideoItem item, final RecyclerView.ViewHolder holder) {
        Intent intent = new Intent(getActivity(), CastDetailActivity.class);
        // Written onto the item itself, so the detail screen receives the row position along with
        // the item's other fields.
        item.position = ((CastViewHolder2) holder).getAdapterPosition();
        intent.putExtra("item", item);
        // A failure while reading the playback position is only logged; the detail screen still
        // opens, without the "position" extra.
        try {
            intent.putExtra("position", VideoPlayer.getInstance(getContext()).getCurrentPosition());
        } catch (Exception e) {
            Timber.e(e, e.toString());
        }
        startActivity(intent);

        Map<String, String> analyticsData = new HashMap<>();
        analyticsData.put("category", item.getCategory());
        analyticsData.put("vid", item.id);
        analyticsData.put("title", item.title);
        com.umeng.a.b_2.a(getActivity(), "item_detail_click", analyticsData);
    }

    @Override
    protected void loadItems(boolean append) {

    }

    /**
     * Requests the next page. min_modified is the last adapter item's modified value, or the
     * current time when the list is empty. For example, with 20 rows whose last item has modified
     * 5000, the request carries min_modified=5000. The listener is marked as loading before the
     * request is sent, and the result goes to onLoadMoreComplete.
     */
    @Override
    protected void loadMore() {

        Timber.d("initiateLoad[this=%s,query=%s]",this,query);

        FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();

        long now = System.currentTimeMillis();

        long max_modified = now;
        if (adapter.getItemCount() > 0) {

            max_modified = adapter.getItem(adapter.getItemCount() - 1).modified;
        }

        loadMoreListener.setLoading(true);


        HttpUrl url = HttpUrl.parse(ApiConfig.getInstance().getSearchListUrl());
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.scheme(url.scheme())
                .host(url.host())
                .port(url.port())
                .encodedPath(url.encodedPath())
                .encodedQuery(url.encodedQuery());
        urlBuilder.addQueryParameter("q", query);
        urlBuilder.addQueryParameter("min_modified", String.valueOf(max_modified));
        ItemParser loadMoreTask = new ItemParser(getActivity().getApplicationContext(), LoadMode.LOAD, false, new DailyListCallback() {

            @Override
            public void onItemsLoaded(List<VideoItem> result, LoadMode mode, boolean fromSwipeGesture) {
                onLoadMoreComplete(result);
            }
        });
        loadMoreTask.execute(urlBuilder.build());
    }

    /**
     * refresh needs the host activity and the views set up in onViewCreated, and both are ready by
     * now, so the first load starts here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Timber.d("onActivityCreated[this=%s,query=%s]",this,query);

        refresh();


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    /**
     * Reads the query from the arguments before any view or request exists; without arguments it
     * stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            query = getArguments().getString("q");
        }
        Timber.d("onCreate[this=%s,query=%s]",this,query);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy[this=%s,query=%s]",this,query);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Timber.d("onDetach[this=%s,query=%s]",this,query);
    }

    /**
     * Releases the single shared VideoPlayer instance whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.b_2.b("CastListFragment");

        VideoPlayer.getInstance(getActivity()).release();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.umeng.a.b_2.a("CastListFragment");

        Timber.d("onResume[this=%s,query=%s]",this,query);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timber.d("onSaveInstanceState[this=%s]",this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart[this=%s,query=%s]",this,query);
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("onStop[this=%s,query=%s]",this,query);
    }


    /**
     * Each recycled row releases its own player controller. Pull-to-refresh is disabled, so the
     * list refreshes only through the refresh call in onActivityCreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {

                ((CastViewHolder2) holder).videoPlayer.release();
            }
        });
        refreshLayout.setEnabled(false);
    }
}
