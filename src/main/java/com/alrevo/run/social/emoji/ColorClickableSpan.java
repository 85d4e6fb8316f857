/*
 * Abstract clickable span that draws its text in one fixed color, with no underline and no shadow,
 * leaving the click action to subclasses.
 */
package com.alrevo.run.social.emoji;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alrevo.run.R;
import com.alrevo.run.base.app.BaseApplication;

public  abstract class ColorClickableSpan extends ClickableSpan implements View.OnClickListener {
    private int colorResId = R.color.color_8290AF;
    private int color ;

    public ColorClickableSpan() {
        super();

        // The no-argument constructor reads the color resource through the application context, so
        // that context must exist before this span is built.
        color = BaseApplication.Companion.getAppContext().getResources().getColor(colorResId);
    }

    public ColorClickableSpan(int color) {
        super();
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
