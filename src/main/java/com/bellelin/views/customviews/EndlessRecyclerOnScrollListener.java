package com.bellelin.views.customviews;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for more rows at either end of a list: onLoadMore(true) when the first row comes into view
 * while scrolling up, onLoadMore(false) when the last row comes into view while scrolling down.
 * After a request no further one is made until setLoading(false) reports the load as done.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager mLinearLayoutManager;
    private boolean loading = false; // True while the last requested rows have not arrived yet.

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // dy is 0 for the call made after a layout; only a scroll by the user asks for rows.
        if (loading || dy == 0) {
            return;
        }

        int totalItemCount = mLinearLayoutManager.getItemCount();
        if (totalItemCount == 0) {
            return;
        }

        if (dy < 0) {
            if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
                loading = true;
                onLoadMore(true);
            }
        } else if (mLinearLayoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {
            loading = true;
            onLoadMore(false);
        }
    }

    /**
     * insertAtStart: true for rows before the first one, false for rows after the last one.
     */
    public abstract void onLoadMore(boolean insertAtStart);
}
