/*
 * Receives the result of the REFRESH-mode ImageListTask started by loadItems and forwards the
 * items and the reset flag to onRefreshComplete. The mode argument is ignored.
 */
package org.syroto.daily.fragment;

import java.util.List;

import org.syroto.daily.model.VideoItem;
import org.syroto.daily.media.LoadMode;
import org.syroto.daily.task.DailyListCallback;

class RefreshCallback implements DailyListCallback {
    final ImageListFragment fragment;

    RefreshCallback(ImageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemsLoaded(List<VideoItem> items,
             LoadMode mode, boolean reset) {
        fragment.onRefreshComplete(items, reset);
    }
}
