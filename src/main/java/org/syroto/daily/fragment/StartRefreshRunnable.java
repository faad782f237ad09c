/*
 * Turns on the owner's swipe-refresh spinner. loadItems posts it to the refresh layout instead of
 * calling setRefreshing directly.
 */
package org.syroto.daily.fragment;

class StartRefreshRunnable implements Runnable {
    final ImageListFragment owner;

    StartRefreshRunnable(ImageListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshLayout.setRefreshing(true);
    }
}
