/*
 * Gives grid items a right and bottom gap of spacing pixels, and a left gap only to items in the
 * first column, so neighbouring items are separated by a single gap rather than two.
 */
package com.alrevo.run.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = spacing;
        outRect.bottom = spacing;

        // Only items in the first column get a left offset
        int position = parent.getChildLayoutPosition(view);
        // With spanCount 3, positions 0, 3 and 6 get a left gap and the rest get 0. A position of
        // -1 (no position) gives a remainder of -1, so it gets 0 too.
        if (position % spanCount != 0) {
            outRect.left = 0;
        } else {
            if (!(parent instanceof RecyclerView)) {
                outRect.left = spacing;
            } else {
                outRect.left = spacing;
            }
        }
    }
}
