/*
 * Receives the result of the LOAD-mode ImageListTask started by loadMore and passes the items to
 * onLoadMoreComplete. The mode and reset arguments are ignored.
 */
package org.syroto.daily.fragment;

import java.util.List;

import org.syroto.daily.model.VideoItem;
import org.syroto.daily.media.LoadMode;
import org.syroto.daily.task.DailyListCallback;

class LoadCallback implements DailyListCallback {
    final ImageListFragment fragment;

    LoadCallback(ImageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemsLoaded(List<VideoItem> items,
           LoadMode mode, boolean reset) {
        fragment.onLoadMoreComplete(items);
    }
}
