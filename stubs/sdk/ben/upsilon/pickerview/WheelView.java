// Stand-in for the pickerview wheel: a vertical wheel showing visibleItems texts of its adapter around the current
// item (between two lines); dragging or flinging turns it and it settles on an item, reporting each change of
// current item to the d_2 listeners; a tap on an item is reported to the e_2 listeners.
package ben.upsilon.pickerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private final List<d_2> changingListeners = new ArrayList<>();
    private final List<e_2> clickingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int touchSlop;
    private b_2 adapter;
    private boolean cyclic;
    private int visibleItems = 5;
    private int currentItem;
    /** Scroll position in items: currentItem while at rest, fractional while turning. */
    private float position;
    private ValueAnimator animator;
    private VelocityTracker velocity;
    private float lastY, downY;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(b_2 adapter) {
        this.adapter = adapter;
        applyStyle();
        a(true);
    }

    public b_2 getViewAdapter() {
        return adapter;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setLineColor(String color) {
        linePaint.setColor(Color.parseColor(color));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        a(index, false);
    }

    /** Sets the current item, turning the wheel to it when animated. */
    public void a(int index, boolean animated) {
        a(index, animated, 400);
    }

    /** Sets the current item, turning the wheel to it over duration ms when animated. */
    public void a(int index, boolean animated, int duration) {
        int count = count();
        if (count == 0) return;
        if (!cyclic) index = Math.max(0, Math.min(count - 1, index));
        stopAnimation();
        if (animated) {
            float target = index;
            if (cyclic) {
                int from = wrap(Math.round(position));
                int delta = wrap(index) - from;
                if (delta > count / 2) delta -= count;
                if (delta < -count / 2) delta += count;
                target = Math.round(position) + delta;
            }
            animateTo(target, duration);
        } else {
            position = cyclic ? wrap(index) : index;
            updateCurrent();
            invalidate();
        }
    }

    /** The adapter's data changed: keeps the current item within it and redraws. */
    public void a(boolean clearCaches) {
        int count = count();
        if (count == 0) {
            position = 0;
            currentItem = 0;
        } else if (currentItem >= count) {
            position = count - 1;
            updateCurrent();
        }
        requestLayout();
        invalidate();
    }

    public void a(d_2 listener) {
        changingListeners.add(listener);
    }

    public void a(e_2 listener) {
        clickingListeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.a();
    }

    private int wrap(int index) {
        int count = count();
        return count == 0 ? 0 : ((index % count) + count) % count;
    }

    private void applyStyle() {
        if (adapter == null) return;
        textPaint.setTextSize(adapter.style().getTextSize());
        textPaint.setColor(adapter.style().getCurrentTextColor());
    }

    private float itemHeight() {
        return getHeight() > 0 ? (float) getHeight() / visibleItems : textPaint.getTextSize() * 2.5f;
    }

    private void updateCurrent() {
        int count = count();
        if (count == 0) return;
        int index = Math.round(position);
        index = cyclic ? wrap(index) : Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (d_2 listener : new ArrayList<>(changingListeners)) listener.a(this, old, index);
        }
    }

    private void animateTo(float target, int duration) {
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(Math.max(0, duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                updateCurrent();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) animator.cancel();
        animator = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (textPaint.getTextSize() * 2.5f * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        int count = count();
        if (count == 0) return;
        int first = (int) Math.floor(position) - visibleItems / 2 - 1;
        int last = (int) Math.ceil(position) + visibleItems / 2 + 1;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int color = textPaint.getColor();
        for (int i = first; i <= last; i++) {
            if (!cyclic && (i < 0 || i >= count)) continue;
            float y = centerY + (i - position) * itemHeight;
            float distance = Math.min(1f, Math.abs(i - position) / (visibleItems / 2f + 0.5f));
            textPaint.setAlpha((int) (Color.alpha(color) * (1f - 0.7f * distance)));
            CharSequence text = adapter.a(cyclic ? wrap(i) : i);
            if (text != null) {
                canvas.drawText(text.toString(), getWidth() / 2f, y - (metrics.ascent + metrics.descent) / 2, textPaint);
            }
        }
        textPaint.setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                velocity = VelocityTracker.obtain();
                velocity.addMovement(event);
                lastY = downY = event.getY();
                dragged = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (velocity != null) velocity.addMovement(event);
                if (Math.abs(event.getY() - downY) > touchSlop) dragged = true;
                if (dragged) {
                    position -= (event.getY() - lastY) / itemHeight();
                    if (!cyclic) position = Math.max(0, Math.min(count() - 1, position));
                    updateCurrent();
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float speed = 0;
                if (velocity != null) {
                    velocity.addMovement(event);
                    velocity.computeCurrentVelocity(1000);
                    speed = velocity.getYVelocity();
                    velocity.recycle();
                    velocity = null;
                }
                if (!dragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int index = Math.round(position + (event.getY() - getHeight() / 2f) / itemHeight());
                    if (cyclic || (index >= 0 && index < count())) {
                        index = cyclic ? wrap(index) : index;
                        for (e_2 listener : new ArrayList<>(clickingListeners)) listener.a(this, index);
                    }
                    performClick();
                    if (animator == null) a(Math.round(position), true, 200);
                } else {
                    float target = Math.round(position - speed * 0.3f / itemHeight());
                    if (!cyclic) target = Math.max(0, Math.min(count() - 1, target));
                    animateTo(target, 300);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
