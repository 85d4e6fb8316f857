package com.alrevo.run.image.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/** Row of colour swatches: each child's background colour is the colour it stands for. */
public class IMGColorGroup extends RadioGroup {

    public IMGColorGroup(Context context) {
        super(context);
    }

    public IMGColorGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Checks the swatch of the given colour; an unknown colour leaves the check as it is. */
    public void setCheckColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Drawable bg = child.getBackground();
            if (bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == color) {
                check(child.getId());
                return;
            }
        }
    }
}
