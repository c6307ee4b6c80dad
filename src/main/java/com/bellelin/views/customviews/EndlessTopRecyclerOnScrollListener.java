package com.bellelin.views.customviews;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Requests older pages when the list is scrolled up to its top. It also tracks a header offset
 * from 0 (shown) to mHeaderHeight (hidden).
 */
public abstract class EndlessTopRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final float HIDE_THRESHOLD = 10;
    private static final float SHOW_THRESHOLD = 70;
    public static String TAG = EndlessTopRecyclerOnScrollListener.class.getSimpleName();
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    /**
     * Starting as loading means no page is requested until the first data arrives and the item
     * count exceeds previousTotal.
     */
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int currentPage = 1; // Sets the starting page index

    int visibleItemCount; //The number of items that are currently displayed in the RecyclerView
    int totalItemCount; //The total number of items that are in the RecyclerView
    int firstVisibleItem; //The index of the first item that is currently visible in the RecyclerView
    int mHeaderHeight;

    int mHeaderOffset = 0;
    private boolean mControlsVisible = true;

    //height of the sticky bar
    public EndlessTopRecyclerOnScrollListener(int aHeaderHeight) {
        mHeaderHeight = aHeaderHeight;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount(); //total visible items (considering the one that are partially visible)
        totalItemCount = recyclerView.getLayoutManager().getItemCount(); //all count including the invisble ones
        firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        if (loading) {
            // A load counts as finished only when the item count grows. If a page adds no items,
            // loading stays true and no further pages are requested.
            if (totalItemCount > previousTotal) {
                loading = false; //new data has been loaded
                previousTotal = totalItemCount;
            }
        }

        if (dy < 0) {
            // dy < 0 means scrolling up. An empty list reports position -1, which also passes this
            // check.
            if (!loading && firstVisibleItem < 1) {
                // Top has been reached while scrolling up, load the next page
                currentPage++;
                onLoadMore(currentPage);
                loading = true;
            }
        }

        // Clipping before reporting keeps onMoved within 0..mHeaderHeight. The increment below may
        // overshoot, and the next call clips it: height 100, offset 90, dy 30 stores 120, which is
        // then reported as 100.
        clipToolbarOffset();
        onMoved(mHeaderOffset);

        //move the header offset with the scroll while it is not yet at its bound in that direction
        if (mHeaderOffset < mHeaderHeight && dy > 0 || mHeaderOffset > 0 && dy < 0) {
            mHeaderOffset += dy;
        }


    }

    private void clipToolbarOffset() {
        if (mHeaderOffset > mHeaderHeight) {
            mHeaderOffset = mHeaderHeight;
        } else if (mHeaderOffset < 0) {
            mHeaderOffset = 0;
        }
    }

    public abstract void onLoadMore(int currentPage);

    public abstract void onMoved(int headerOffset);

    public abstract void onShow(int headerOffset);

    public abstract void onHide(int headerOffset);

    /**
     * showing the sticky bar: set to 0 and listener called
     * hiding the sticky bar: set to mHeaderHeight and listener called
     */

    private void setVisible() {
        if (mHeaderOffset > 0) {
            mHeaderOffset = 0;
            onShow(mHeaderOffset);
        }
        mControlsVisible = true;
    }

    private void setInvisible() {
        if (mHeaderOffset < mHeaderHeight) {
            mHeaderOffset = mHeaderHeight;
            onHide(mHeaderOffset);
        }
        mControlsVisible = false;
    }

    public void setControlsVisible(boolean visible) {
        if (visible)
            setVisible();
        else
            setInvisible();
    }

}
