package com.alrevo.run.social.emoji;

import android.os.Build;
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

        // Below API 23 this constructor leaves color at 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             color =  new BaseApplication().getColor(colorResId);
        }
    }

    public ColorClickableSpan(int color) {
        super();
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super runs first, so the color and no-underline settings below override the link styling
        // it applies.
        super.updateDrawState(ds);
        ds.setColor(color);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
