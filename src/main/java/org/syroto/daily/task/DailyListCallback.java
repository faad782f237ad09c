package org.syroto.daily.task;

import java.util.List;

import org.syroto.daily.media.LoadMode;
import org.syroto.daily.model.VideoItem;

public interface DailyListCallback {
    /**
     * Called on the main thread. items is null on failure, and type and append echo the task's
     * constructor arguments.
     */
    public void onItemsLoaded(List<VideoItem> items, LoadMode type, boolean append);
}
