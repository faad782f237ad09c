/*
 * Turns RecyclerView scroll events into edge and direction callbacks. Subclasses must handle
 * reaching the bottom and may override the up and down hooks.
 */
package org.syroto.daily.listener;

import android.support.v7.widget.RecyclerView;

public abstract class EdgeScrollListener extends RecyclerView.OnScrollListener {

	public abstract void onBottomReached();

	private void onTopReached() {

	}

	public void onScrollUp() {
	}

	public void onScrollDown() {
	}
	 

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// The edge checks come first, so a scroll that ends at the top or bottom fires only the
		// edge callback and not the direction one. A dy of 0 fires nothing.
		if (!recyclerView.canScrollVertically(-1) && Math.abs(dy) > 0) {
			onTopReached();
		} else if (!recyclerView.canScrollVertically(1) && Math.abs(dy) > 0) {
			onBottomReached();
		} else if (dy < 0) {
			onScrollUp();
		} else if (dy > 0) {
			onScrollDown();
		}
		 
	}
}
