/*
 * A TextView that swallows its own click when a touch lands on a ClickableSpan. With
 * ClickLinkMovementMethod installed as the movement method, each press or release is mapped to a
 * character offset; a span found there is selected on press or clicked on release, and the view's
 * clickConsumed flag is raised. onTouchEvent clears the flag at the start of every touch event, so
 * only the gesture that hit a span makes performClick return early without running the view's own
 * click listener.
 */
package com.alrevo.run.mine.view.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickTextView extends TextView {

    /**
     * True while the current gesture has been handled by a span; reset on each touch event.
     */
    public boolean clickConsumed;

    public ClickTextView(Context context) {
        super(context);
    }

    public ClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // Reports the click as handled so the view's listener does not also fire after a span
        // click.
        if(clickConsumed) return true;
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before the base class runs, which is where the movement method may set it again.
        clickConsumed = false;
        return super.onTouchEvent(event);
    }


    /**
     * 处理ClickableSpan的点击，并标记ClickTextView以屏蔽其自身的点击
     */
    public static class ClickLinkMovementMethod extends LinkMovementMethod {
        static ClickLinkMovementMethod instance;
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only press and release are hit-tested; other actions skip to the end.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Subtracting the padding makes the coordinates relative to the text area.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                // Adding the scroll offset turns view coordinates into layout coordinates when the
                // text is scrolled.
                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width range returns the spans that cover the touched offset; only the
                // first one is used.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // A press only highlights the span's text; the click itself fires on
                        // release.
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    if (widget instanceof ClickTextView) {
                        ((ClickTextView) widget).clickConsumed = true;
                    }
                    return true;
                } else {
                    // A touch outside any span clears the highlight, gets default link handling,
                    // and returns false so the view can treat it as a normal touch.
                    Selection.removeSelection(buffer);
                    super.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            // Other actions, such as moves, go to Touch, which handles scrolling.
            return Touch.onTouchEvent(widget, buffer, event);
        }

        /**
         * Creates the shared instance lazily on the first call and returns the same one afterward.
         */
        public static ClickLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new ClickLinkMovementMethod();
            }
            return instance;
        }
    }
}
