package org.syroto.daily;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Finds the started app's feed rows. */
final class MediaRows {
    private MediaRows() {
    }

    /** The feed's first row, once loaded. */
    static View firstRow(RecyclerView feed) {
        return Screen.await(() -> feed.findViewHolderForAdapterPosition(0) == null ? null
                : feed.findViewHolderForAdapterPosition(0).itemView);
    }
}
