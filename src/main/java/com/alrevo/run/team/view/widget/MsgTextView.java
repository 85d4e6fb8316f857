/*
 * Draws a text view with a delete icon pinned to its top-right corner, painted over the text after
 * the normal text drawing. The constructors chain down to the three-argument form, and measuring
 * is left entirely to the superclass.
 */
package com.alrevo.run.team.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.alrevo.run.R;

public class MsgTextView extends AppCompatTextView {
    public MsgTextView(Context context) {
        this(context, null);
    }

    public MsgTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The drawable is loaded again on every draw and is drawn at its intrinsic size.
        Drawable drawable = this.getResources().getDrawable(R.drawable.icon_label_delete);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        int width = drawable.getIntrinsicWidth();
        // Shifts the origin so the icon's right edge meets the view's right edge. For example, a
        // 200 px wide view with a 40 px icon draws the icon at x = 160, y = 0.
        canvas.translate(getMeasuredWidth() - width, 0);
        drawable.draw(canvas);
        // Restoring undoes the translate, so later drawing on this canvas is not offset.
        canvas.restore();
    }
}
