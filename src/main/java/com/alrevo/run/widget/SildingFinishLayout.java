/*
 * onInterceptTouchEvent records the raw x at down and takes over the gesture once a move passes
 * the touch slop in an enabled direction. onTouchEvent then shifts the whole layout by
 * translationX as the finger moves. On up or cancel, a drag longer than a third of the width
 * animates out over 200 ms and calls the listener when done, and anything shorter animates back to
 * 0. Raw screen x is used so the layout's own translation does not change the measured distance.
 */
package com.alrevo.run.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Layout the user can swipe sideways: the content follows the finger, and let go past a third of
 * the width it slides out and the listener is told, else it slides back. A left slide moves the
 * content to the right, a right slide to the left; each is allowed only when enabled.
 */
public class SildingFinishLayout extends RelativeLayout {

    public interface SildingFinishListener {
        void onSlidingFinish();
    }

    private final int touchSlop;
    private boolean enableLeft;
    private boolean enableRight;
    private float downX;
    private boolean sliding;
    private SildingFinishListener listener;

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableLeftSildeEvent(boolean enable) {
        this.enableLeft = enable;
    }

    public void setEnableRightSildeEvent(boolean enable) {
        this.enableRight = enable;
    }

    public void setOnSildingFinishListener(SildingFinishListener listener) {
        this.listener = listener;
    }

    private boolean allowed(float dx) {
        // Positive dx, where the finger moved right, needs enableLeft and negative dx needs
        // enableRight; zero is never allowed.
        return (dx > 0 && enableLeft) || (dx < 0 && enableRight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            // Reset for each new gesture.
            sliding = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getRawX() - downX;
            // Until this returns true it is recomputed on each move; once it does, later events go
            // straight to onTouchEvent.
            sliding = Math.abs(dx) > touchSlop && allowed(dx);
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Worked out before the switch, so on a down it uses the old downX, but the down case does
        // not use it.
        float dx = ev.getRawX() - downX;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Also records the start for a down that reaches this method directly because no
                // child took it; returning true keeps the rest of the gesture here.
                downX = ev.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging back past the start into a disabled direction pins the layout at 0
                // instead of following the finger.
                setTranslationX(allowed(dx) ? dx : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With width 900, a release at dx = 320 passes 300 and slides out; a release at dx
                // = 250 slides back.
                if (allowed(dx) && Math.abs(dx) > getWidth() / 3f) {
                    // The listener fires only after the slide-out ends, leaving the layout a full
                    // width off to the side.
                    animate().translationX(dx > 0 ? getWidth() : -getWidth()).setDuration(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (listener != null) {
                                        listener.onSlidingFinish();
                                    }
                                }
                            }).start();
                } else {
                    // setListener(null) removes any finish listener a previous slide-out put on
                    // the view's reused animator.
                    animate().translationX(0).setDuration(200).setListener(null).start();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
