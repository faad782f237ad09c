/*
 * Shows the image feed in the RecyclerView inherited from BaseFeedFragment. On startup,
 * onActivityCreated runs CachedItemsLoadTask, which shows up to five items saved by the previous
 * onPause or else falls back to loadItems. A refresh sends the first adapter item's modified time
 * as max_modified, and loadMore sends the last item's as min_modified. Results come back through
 * RefreshCallback and LoadCallback to onRefreshComplete and onLoadMoreComplete. Each row bind
 * installs small listener objects that call back into this fragment with the bound item.
 */
package org.syroto.daily.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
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

import org.syroto.daily.ImageDetailActivity;
import org.syroto.daily.R;
import org.syroto.daily.api.ApiConfig;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.media.LoadMode;
import org.syroto.daily.share.ShareHelper;
import org.syroto.daily.task.ImageListTask;

public class ImageListFragment extends BaseFeedFragment {

    public static ImageListFragment newInstance() {
        ImageListFragment fragment = new ImageListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_list, parent, false);
        return new ImageViewHolder(this, itemView);
    }

    @Override
    protected void onFabClick() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(getActivity().getApplicationContext().getExternalCacheDir(), "capture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID name gives each capture its own file in the cache's capture directory, so
        // earlier captures are not overwritten.
        captureUri = Uri.fromFile(new File(dir, UUID.randomUUID() + ".jpg"));
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        Intent chooserIntent = Intent.createChooser(takePhotoIntent, getString(R.string.upload_image));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {photoPickerIntent});
        startActivityForResult(chooserIntent, 1);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, final VideoItem item) {
        final ImageViewHolder itemHolder = (ImageViewHolder)viewHolder;
        // titleText shows thumbUp, subtitleText thumbDown and dateText the title.
        // String.valueOf renders a null field as "null".
        itemHolder.titleText.setText(String.valueOf(item.thumbUp));
        itemHolder.subtitleText.setText(String.valueOf(item.thumbDown));
        itemHolder.dateText.setText(String.valueOf(item.title));

        // Glide loads with the application context, showing bg while loading and touch if the load
        // fails.
        Glide.with(getActivity().getApplicationContext()).load(item.thumbnailUrl)
                .placeholder(R.drawable.bg)
                .error(R.drawable.touch)
                .into(itemHolder.thumbnail);

        restoreThumbState(item, itemHolder.titleText, itemHolder.subtitleText);
        updateFavoriteStatus(item, itemHolder.shareButton);

        // Views are recycled, so every bind replaces the listeners; each click then refers to the
        // item bound last.
        itemHolder.thumbnail.setOnClickListener(new ImageClickListener(this, item, viewHolder));
        itemHolder.dateText.setOnClickListener(new DetailClickListener(this, item, viewHolder));

        itemHolder.titleText.setOnClickListener(new TitleClickListener(this, item, itemHolder));
        itemHolder.subtitleText.setOnClickListener(new CountClickListener(this, item, itemHolder));

        itemHolder.shareButton.setOnClickListener(new ShareClickListener(this, item, itemHolder));
        itemHolder.menuButton.setOnClickListener(new ItemActionClickListener(this, item));
    }

    public void openItemDetail(VideoItem item, RecyclerView.ViewHolder holder) {
        // The position is read when the click happens rather than at bind time, because rows may
        // have moved since then. It can be RecyclerView.NO_POSITION (-1) while a layout is
        // pending.
        item.position = holder.getAdapterPosition();
        Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
        intent.putExtra("item", item);
        startActivity(intent);
        Map<String, String> map = new HashMap<>();
        map.put("category", item.getCategory());
        map.put("iid", item.id);
        map.put("title", item.title);
        b_2.a(getActivity(),
                "item_detail_click", map);
    }

    @Override
    protected void loadItems(final boolean showProgress) {
        Timber.d("initiateRefresh");
        if (getActivity() != null && !isDetached()) {
            if (!showProgress) {
                refreshLayout.post(new StartRefreshRunnable(this));
            }
            FeedAdapter adapter = (FeedAdapter)recyclerView.getAdapter();

            // An empty adapter sends max_modified=0; otherwise the first item's modified value is
            // sent.
            long timestamp = 0;

            if (adapter.getItemCount() > 0) {
                timestamp = adapter.getItem(0).modified;
            }

            HttpUrl url = HttpUrl.parse(ApiConfig.getInstance().getRefreshListUrl());
            // The URL is rebuilt from the parsed config URL's scheme, host, port, path and query
            // so that cat and the timestamp are appended after any query it already has. For
            // example, a query a=1 becomes a=1&cat=image&max_modified=0.
            HttpUrl.Builder builder = new HttpUrl.Builder();
            builder.scheme(url.scheme()).host(url.host()).port(url.port()).encodedPath(url.encodedPath()).encodedQuery(url.encodedQuery());

            builder.addQueryParameter("cat", "image");
            builder.addQueryParameter("max_modified", String.valueOf(timestamp));

            ImageListTask task = new ImageListTask(getActivity().getApplicationContext(),
                    LoadMode.REFRESH,
                    showProgress,
                    new RefreshCallback(this));
            task.execute(builder.build());
        }
    }

    @Override
    protected void loadMore() {
        Timber.d("initiateLoad");
        FeedAdapter adapter = (FeedAdapter)recyclerView.getAdapter();
        long current = System.currentTimeMillis();

        long timestamp = current;
        if (adapter.getItemCount() > 0) {
            timestamp = adapter.getItem(adapter.getItemCount() - 1).modified;
        }
        loadMoreListener.setLoading(true);

        HttpUrl url = HttpUrl.parse(ApiConfig.getInstance().getLoadListUrl());
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(url.scheme()).host(url.host()).port(url.port()).encodedPath(url.encodedPath()).encodedQuery(url.encodedQuery());

        builder.addQueryParameter("cat", "image");
        builder.addQueryParameter("min_modified", String.valueOf(timestamp));

        ImageListTask task = new ImageListTask(getActivity().getApplicationContext(),
                LoadMode.LOAD,
                false,
                new LoadCallback(this));
        task.execute(builder.build());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CachedItemsLoadTask task = new CachedItemsLoadTask(this);
        task.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        b_2.b("ImageListFragment");

        // Keep the first few items so the list can be shown before the next refresh.
        List<VideoItem> items = new ArrayList<>();
        FeedAdapter adapter = (FeedAdapter)recyclerView.getAdapter();

        for (int i = 0; i < Math.min(5, adapter.getItemCount()); i++) {
            items.add(adapter.getItem(i));
        }

        if (items.size() > 0) {
            try {
                String json = ShareHelper.gson.toJson(items);
                SharedPreferences pref =
                        PreferenceManager.getDefaultSharedPreferences(getActivity());
                pref.edit().putString("dipkp:", json).apply();
            } catch (Exception e) {
                Timber.e(e, e.toString());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        b_2.a("ImageListFragment");
    }

}
