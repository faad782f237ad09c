/*
 * Loads the next comment page when the list is scrolled to its bottom, unless a load is already
 * running, by calling the fragment's loadComments.
 */
package org.syroto.daily.fragment;

import org.syroto.daily.listener.EdgeScrollListener;

/**
 * Scroll Changed Listener used by comment on item page
 *
 */
class LoadMoreListener extends EdgeScrollListener {

    private boolean loading;

    final ImageDetailFragment fragment;

    LoadMoreListener(final ImageDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onBottomReached() {
        // ImageDetailFragment sets this flag before each request and clears it when results
        // arrive.
        if (loading) {
            return;
        }

        this.fragment.loadComments();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
