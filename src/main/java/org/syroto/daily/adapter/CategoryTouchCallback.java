/*
 * Limits drags to my cells: other rows get no drag flags and are never drop targets. Each move is
 * handed to CategoryAdapter.moveMy with adapter positions. Swiping and long-press dragging are
 * both off, because the adapter starts drags from its own listener.
 */
package org.syroto.daily.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drags my cells (view type 1) within the my section; CategoryAdapter starts the drag on a long
 * press and reorders the list.
 */
public class CategoryTouchCallback extends ItemTouchHelper.Callback {

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Four directions let a cell move sideways as well as up and down. Headers and other cells
        // get 0, so they cannot be dragged.
        int dragFlags = viewHolder.getItemViewType() == 1
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Keeps a dragged cell from crossing a header into the other section, so the positions
        // moveMy receives stay between 1 and my.size().
        return target.getItemViewType() == 1;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        ((CategoryAdapter) recyclerView.getAdapter()).moveMy(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // False, so only the adapter's long-press listener on my cells starts a drag.
        return false;
    }
}
