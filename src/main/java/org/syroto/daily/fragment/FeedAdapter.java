package org.syroto.daily.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.syroto.daily.model.VideoItem;

/**
 * Keeps a list for row order and a map for lookup by id. Both are updated together by
 * prependItems and appendItems.
 */
public class FeedAdapter extends RecyclerView.Adapter {
    /**
     * Lookup by position walks the list, since it is a LinkedList.
     */
    private List<VideoItem> items = new LinkedList<>();
    private Map<String, VideoItem> itemsById = new HashMap<>();
    final BaseFeedFragment fragment;

    public FeedAdapter(BaseFeedFragment fragment) {
        this.fragment = fragment;
    }

    private void indexItems(List<VideoItem> videoItems) {
        for (VideoItem item : videoItems) {
            // With a duplicate id, the list keeps both entries while the map points only to the
            // item indexed last.
            itemsById.put(item.id, item);
        }
    }

    public VideoItem getItem(int position) {
        return items.get(position);
    }

    public VideoItem getItemById(String id) {
        return itemsById.get(id);
    }

    public void prependItems(List<VideoItem> items) {
        // A null list is ignored and leaves both collections unchanged.
        if (null != items) {
            this.items.addAll(0, items);
            indexItems(items);
        }
    }

    public void appendItems(List<VideoItem> items) {
        if (null != items) {
            this.items.addAll(items);
            indexItems(items);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.fragment.bindItemViewHolder(holder, position, this.items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.fragment.createItemViewHolder(parent, viewType);
    }
}
