/*
 * getItemOffsets runs for each child and sets only its bottom inset, which the list leaves as
 * empty space under that row.
 */
package com.bellelin.views.customviews;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given height (pixels) below every row but the last.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mVerticalSpaceHeight;

    public VerticalSpaceItemDecoration(int height) {
        mVerticalSpaceHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 3 items, rows 0 and 1 get the gap; row 2 and a view without an adapter position get
        // none.
        if (position != RecyclerView.NO_POSITION && position != state.getItemCount() - 1) {
            outRect.bottom = mVerticalSpaceHeight;
        }
    }
}
