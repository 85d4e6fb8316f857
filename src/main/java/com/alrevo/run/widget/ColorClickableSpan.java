/*
 * Clickable text span that draws its text in a colour from a resource id with no underline, and
 * passes clicks on to an optional View.OnClickListener.
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorClickableSpan extends ClickableSpan {
    View.OnClickListener listener;
    private int colorRes;
    private Context context;

    public ColorClickableSpan(Context context, View.OnClickListener listener, int colorRes) {
        this.listener = listener;
        this.context = context;
        this.colorRes = colorRes;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour is resolved through the stored context each time the span is drawn.
        ds.setColor(context.getResources().getColor(colorRes));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // With a null listener, a click does nothing.
        if (listener != null)
            listener.onClick(widget);
    }
}
