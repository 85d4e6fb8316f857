/*
 * Handles touch and scroll events to drive a zoom header and to report scroll progress, looking
 * the header up again on every event through zoomView(). onTouchEvent scales the header while a
 * finger pulls down at scroll 0 and animates it back on release. When the header is not scaled, it
 * instead settles a released scroll to 0 or contentHeight. onScrollChanged moves the header and
 * splits the offset into header and content parts for the listener. It also reports each crossing
 * to the bottom. contentHeight starts at 0, and while it stays 0 every offset is reported as
 * content scroll.
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Scroll view with a header on top of its content. Pulling down at the top enlarges the header
 * (the view tagged "zoom", else the first child of the content); sensitive divides the pull, so a
 * larger value zooms less. The first contentHeight pixels of scrolling count as header scroll.
 * With parallax the header moves at half the scroll speed; with auto scroll a scroll let go inside
 * the header goes on to its nearer end.
 */
public class PullZoomView extends ScrollView {

    private float sensitive = 2f;
    private boolean parallax = true;
    private boolean autoScroll = true;
    private int contentHeight;
    /**
     * Y of the first move seen at scroll 0, or -1 when unset. The pull is measured from this
     * point, not from ACTION_DOWN.
     */
    private float downY = -1;
    private OnPullZoomScrollListener scrollListener;
    private OnScrollToBottomListener bottomListener;

    public PullZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Overscroll mode is set to never, so no edge glow is drawn at either end.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * The pull in pixels is divided by this value: 2 halves it and 4 quarters it.
     */
    public void setSensitive(float sensitive) {
        this.sensitive = sensitive;
    }

    public void setIsParallax(boolean parallax) {
        this.parallax = parallax;
    }

    public void setIsAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public void setOnScrollListener(OnPullZoomScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        this.bottomListener = listener;
    }

    private View zoomView() {
        // A view tagged "zoom" anywhere in the tree comes first. Otherwise the first child of the
        // content is used, if the content is a ViewGroup.
        View zoom = findViewWithTag("zoom");
        if (zoom == null && getChildCount() > 0 && getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
            zoom = ((ViewGroup) getChildAt(0)).getChildAt(0);
        }
        return zoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View zoom = zoomView();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Zooms only at the very top and only once the header has a height, which also
                // keeps the scale division below from dividing by 0.
                if (getScrollY() == 0 && zoom != null && zoom.getHeight() > 0) {
                    // Set on the first qualifying move, so a drag that reaches the top midway
                    // starts its pull from there.
                    if (downY < 0) {
                        downY = ev.getY();
                    }
                    float pull = (ev.getY() - downY) / sensitive;
                    if (pull > 0) {
                        // Scale grows with the pull relative to header height: a 300 px drag with
                        // sensitive 2 on a 300 px header gives 1 + 150/300 = 1.5.
                        float scale = 1f + pull / zoom.getHeight();
                        // A pivot at the top keeps the header's top edge still while it grows
                        // downward.
                        zoom.setPivotY(0);
                        zoom.setScaleX(scale);
                        zoom.setScaleY(scale);
                        // Consuming the move keeps the scroll view from scrolling during the zoom.
                        // A pull of 0 or less falls through to normal scrolling.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so the next pull measures from its own start.
                downY = -1;
                // A header that is still scaled springs back over 200 ms, and the settle scroll is
                // skipped for that release.
                if (zoom != null && zoom.getScaleY() != 1f) {
                    zoom.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                } else if (autoScroll && getScrollY() > 0 && getScrollY() < contentHeight) {
                    // The release goes to the superclass before the settle scroll starts.
                    super.onTouchEvent(ev);
                    // Settles to the nearer end: with contentHeight 400, a release at 150 goes to
                    // 0 and one at 250 goes to 400.
                    smoothScrollTo(0, getScrollY() < contentHeight / 2 ? 0 : contentHeight);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View zoom = zoomView();
        if (parallax && zoom != null) {
            // Moves the header down by half the scroll, capped at half its height: t=100 gives 50,
            // and past its height it stays at height/2.
            zoom.setTranslationY(Math.min(t, zoom.getHeight()) / 2f);
        }
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
            // onScroll and onScrollChanged receive the same four values.
            scrollListener.onScrollChanged(l, t, oldl, oldt);
            // Within the header range, progress is an integer percent: t=150 of 400 gives 37. Past
            // that range, content offsets count from the header's end and progress stays at 100.
            if (contentHeight > 0 && t <= contentHeight) {
                scrollListener.onHeaderScroll(t, contentHeight);
                scrollListener.onPullProgress(t * 100 / contentHeight, 100);
            } else {
                scrollListener.onContentScroll(l, t - contentHeight, oldl, oldt - contentHeight);
                scrollListener.onPullProgress(100, 100);
            }
        }
        // Fires once per crossing: the new bottom edge reaches the content height while the old
        // one did not, so resting at the bottom does not repeat it.
        if (bottomListener != null && getChildCount() > 0
                && t + getHeight() >= getChildAt(0).getHeight() && oldt + getHeight() < getChildAt(0).getHeight()) {
            bottomListener.onScrollToBottom();
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Read before super applies the new position, so the listener receives both the old and
        // the new values.
        int oldX = getScrollX();
        int oldY = getScrollY();
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (scrollListener != null) {
            scrollListener.onOverScrolled(scrollX, scrollY, oldX, oldY);
        }
    }

    /**
     * Classes with empty methods, not interfaces, so a listener overrides only the calls it needs.
     */
    public static class OnPullZoomScrollListener {
        public void onScroll(int l, int t, int oldl, int oldt) {
        }

        public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        }

        public void onHeaderScroll(int currentY, int maxY) {
        }

        public void onContentScroll(int l, int t, int oldl, int oldt) {
        }

        public void onPullProgress(int progress, int maxProgress) {
        }

        public void onOverScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        }
    }

    public static class OnScrollToBottomListener {
        public void onScrollToBottom() {
        }
    }
}
