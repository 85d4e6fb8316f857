/*
 * Adds a fixed gap below every RecyclerView item by setting only the bottom offset; left, top and
 * right are never touched here.
 */
package com.alrevo.run.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BottomSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap in pixels, since RecyclerView item offsets are measured in pixels.
     */
    private int spacing;

    public BottomSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        outRect.bottom = spacing;
    }
}
