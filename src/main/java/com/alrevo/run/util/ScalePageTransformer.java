/*
 * Scales ViewPager pages down as they move away from the centre. It computes each page's offset
 * itself from the pager's scroll position rather than using the position argument.
 */
package com.alrevo.run.util;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float SCALE = 0.9f;

    @Override
    public void transformPage(View view, float position) {

        // Assumes each page is a direct child of a ViewPager; any other parent makes this cast
        // throw.
        ViewPager viewPager = (ViewPager) view.getParent();
        int currentPosition = viewPager.getScrollX();
        int viewPagerWidth = viewPager.getMeasuredWidth()
                - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        int margin = viewPager.getMeasuredWidth() - view.getWidth();
        // The offset is measured from the centred slot, in units of the padded pager width. For
        // example, an offset of half that width gives 0.5, and a page exactly centred gives 0.
        float relativePosition =
                (view.getLeft() - currentPosition - (margin / 2f)) * 1.0f / viewPagerWidth;
        if (relativePosition < -1) {
            float scale = SCALE;
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else if (relativePosition <= 1) {
            // The scale falls linearly from 1.0 at the centre to SCALE at one width away; at 0.5
            // it is 0.9 + 0.1*0.5 = 0.95.
            float scale = SCALE + (1 - SCALE) * (1 - Math.abs(relativePosition));
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else {
            float scale = SCALE;
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
