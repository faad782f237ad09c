/*
 * Turns EdgeScrollListener's bottom callback into a loadMore call on the owning fragment, skips it
 * while a load is flagged, and shows that fragment's progress bar for as long as the flag is set.
 */
package org.syroto.daily.fragment;

import android.view.View;

import org.syroto.daily.listener.EdgeScrollListener;

public class EndlessScrollListener extends EdgeScrollListener {
    private boolean loading;
    final BaseFeedFragment fragment;

    protected EndlessScrollListener(BaseFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBottomReached() {
        if (!loading) {
            fragment.loadMore();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (this.loading) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        } else {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
