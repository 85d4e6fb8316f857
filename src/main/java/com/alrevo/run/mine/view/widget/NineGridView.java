/*
 * setAdapter fills the grid, reusing each existing child by position as the adapter's convertView
 * and trimming the rest. onMeasure and onLayout then size every child to one square cell and place
 * them row by row. Column count and cell size both follow the current child count, so any change
 * must go through setAdapter.
 */
package com.alrevo.run.mine.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Up to nine views from an adapter in a grid of three columns (two for four items), in square
 * cells; one item alone takes two thirds of the width. A tap reports the item's index and view.
 */
public class NineGridView extends ViewGroup {

    public interface NineGridAdapter<T> {
        int getCount();

        View getView(int position, View convertView);
    }

    public interface OnImageClickListener {
        void onImageClick(int index, View view);
    }

    private static final int MAX = 9;
    private final int gap;
    private NineGridAdapter<?> adapter;
    private OnImageClickListener listener;

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gap between cells is 4dp, converted to pixels once.
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public NineGridAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(NineGridAdapter<?> adapter) {
        this.adapter = adapter;
        // A null adapter gives zero items, so every child is removed and getView is never called;
        // counts above nine are clipped.
        int count = Math.min(adapter == null ? 0 : adapter.getCount(), MAX);
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View view = adapter.getView(i, old);
            // When the adapter returns a new view instead of reusing the old one, the old one is
            // swapped out at the same index.
            if (view != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
            final int index = i;
            // The listener is read at tap time, so it may be set before or after the adapter.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onImageClick(index, v);
                }
            });
        }
        requestLayout();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    private int columns() {
        int count = getChildCount();
        return count == 1 ? 1 : count == 4 ? 2 : 3;
    }

    private int cellSize(int width) {
        int count = getChildCount();
        // With four items the cell is still a third of the width, so two columns leave the right
        // third empty.
        return count == 1 ? width * 2 / 3 : (width - 2 * gap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int cell = cellSize(width);
        // Rounds up: five items in three columns give two rows; with width 300 and gap 4, cell 97,
        // height 198.
        int rows = (getChildCount() + columns() - 1) / columns();
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        // No rows means zero height, not a negative gap.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cell size comes from the laid-out bounds, not the measure spec.
        int cell = cellSize(r - l - getPaddingLeft() - getPaddingRight());
        int columns = columns();
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columns) * (cell + gap);
            int top = getPaddingTop() + (i / columns) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
