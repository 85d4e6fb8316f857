/*
 * An ImageView that measures itself as a square. It first takes the default size from each spec,
 * then measures again with both dimensions set EXACTLY to the smaller of the two.
 */
package com.alrevo.run.sportplan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SideImageView extends ImageView {
    public SideImageView(Context context) {
        this(context, null);
    }

    public SideImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 gives the spec's size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        int childSize = 0;

        // square view sized by the smaller side
        if (childWidthSize < childHeightSize) {
            childSize = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        } else {
            childSize = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(childSize, childSize);
    }
}
