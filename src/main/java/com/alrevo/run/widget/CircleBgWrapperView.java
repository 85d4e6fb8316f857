/*
 * Draws a center bitmap inside a progress ring that fills clockwise from the top while the view is
 * pressed and unwinds when it is released. Pressing scales the view down, starts a show animator
 * that drives the shared angle field from its current value up to 360, and may open a popup with
 * text near the view. Releasing cancels the show animator, whose cancel callback starts a hide
 * animator that runs the angle back to 0. If the ring reaches 360 without being cancelled, the
 * view resets and notifies the OnProgressDrawListener. Popup positions come from a screen location
 * captured by a one-shot global layout listener.
 */
package com.alrevo.run.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.util.UiUtils;

public class CircleBgWrapperView extends View {
    private Paint progressPaint, bgPaint;
    private RectF arcRect;
    /**
     * Sweep of the progress arc in degrees, from 0 to 360; both animators write it and onDraw
     * reads it.
     */
    float angle;
    private float startAngle;
    private ValueAnimator showAnimator, hideAnimator;
    /**
     * These flags let an end callback tell a natural finish from a cancel, because a cancelled
     * animator reports onAnimationCancel and then onAnimationEnd.
     */
    private boolean showing, hiding;


    private int bitmapWidth, bitmapHeight;
    private int strokeWidth = 5;
    private int spacing = 5;
    private Bitmap centerBitmap;
    private boolean drawRing;

    private int centerDrawableRes; // 中间的图
    private int bgColor, progressColor; //background color and progress color.
    private String popupText;
    private int duration;

    public CircleBgWrapperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by raw index: 0 background color, 1 center drawable, 2 stroke width,
        // 3 duration, 4 popup text, 5 progress color, 6 popup mode, 7 ring enabled, 8 spacing. A
        // missing popup text stays null, which turns the popup off.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleBgWrapperView, defStyle, 0);
        centerDrawableRes = a.getResourceId(1, R.drawable.ic_running_start);
        bgColor = a.getColor(0, Color.parseColor("#80FFFFFF"));
        progressColor = a.getColor(5, Color.parseColor("#FFFFFF"));
        strokeWidth = a.getInt(2, 5);
        spacing = a.getInt(8, 5);
        duration = a.getInt(3, 1000);
        popupMode = a.getInt(6, 0);
        ringEnabled = a.getBoolean(7, false);
        popupText = a.getString(4);
        a.recycle();
        // This has to run after the attributes are read, because the paints use the colors and
        // stroke width and the bitmap comes from centerDrawableRes; reset then reads ringEnabled.
        initPaints();

        reset();
    }

    public CircleBgWrapperView(Context context) {
        this(context, null);
    }

    public CircleBgWrapperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setStyle(Paint.Style.STROKE);

        arcRect = new RectF();
        // The bitmap's size drives both the wrap-content measurement and the ring's bounds, so
        // onMeasure and onDraw depend on this having run.
        centerBitmap = BitmapFactory.decodeResource(getResources(), centerDrawableRes);
        bitmapWidth = centerBitmap.getWidth();
        bitmapHeight = centerBitmap.getHeight();
        // locationListener is a field initializer, so it is already assigned when the constructor
        // reaches this call.
        recordLocationOnLayout();
    }

    /**
     * Start the show animation.
     */
    public void startShowAnimation() {
        // from the current angle up to 360
        showAnimator = ValueAnimator.ofFloat(angle, 360);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                showing = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Skipped after a cancel, because onAnimationCancel has already cleared showing;
                // only a full sweep resets the view and fires onProgressComplete.
                if (showing) {
                    CircleBgWrapperView.this.reset();
                    if (progressListener != null) {
                        progressListener.onProgressComplete();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled show immediately unwinds from whatever angle it had reached.
                showing = false;
                CircleBgWrapperView.this.startHideAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircleBgWrapperView.this.angle = (float) animation.getAnimatedValue();
                CircleBgWrapperView.this.invalidate();
            }
        });
        // The duration scales with the arc still left to draw. For example, resuming at 90 degrees
        // with a duration of 1000 gives (270 / 360) * 1000 = 750 ms.
        showAnimator.setDuration((long) ((360 - angle) / 360 * duration));
        showAnimator.start();
    }

    /**
     * Hide the ring.
     * This method causes the animation to play in reverse.
     */
    private void startHideAnimation() {
        // This is called both from the show animator's cancel callback and from ACTION_UP, so any
        // hide already running is stopped before a new one replaces it.
        if (isHideRunning()) {
            hideAnimator.cancel();
        }
        hideAnimator = ValueAnimator.ofFloat(angle, 0);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hiding = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A hide cancelled by a new press does not reset, so the angle stays put and the
                // next show animation resumes from it.
                if (hiding) {
                    CircleBgWrapperView.this.reset();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                hiding = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircleBgWrapperView.this.angle = (float) animation.getAnimatedValue();
                CircleBgWrapperView.this.invalidate();
            }
        });
        // The duration scales with the arc still drawn. For example, at 180 degrees with a
        // duration of 1000 the hide takes 500 ms.
        hideAnimator.setDuration((long) (angle / 360 * duration));
        hideAnimator.start();
    }

    /**
     * Reset the view to the initial state.
     */
    public void reset() {
        // -90 degrees is 12 o'clock on the canvas, so the progress arc starts at the top.
        angle = 0;
        startAngle = -90f;
        // The background ring is restored to its configured visibility; a press shows it even when
        // it is disabled.
        drawRing = ringEnabled;
        invalidate();
    }

    public boolean isShowRunning() {
        if (showAnimator == null)
            return false;
        return showAnimator.isRunning();
    }

    public boolean isHideRunning() {
        if (hideAnimator == null)
            return false;
        return hideAnimator.isRunning();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // In wrap or unspecified mode the size fits the bitmap plus ring. For example, a 100
            // px bitmap with stroke 5, spacing 5 and no padding gives 100 + 15 + 15 = 130.
            width = getPaddingLeft() + bitmapWidth + getPaddingRight() + strokeWidth * 3 + spacing * 3;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getPaddingTop() + bitmapHeight + getPaddingBottom() + strokeWidth * 3 + spacing * 3;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All drawing is centered in the top-left square whose side is the smaller dimension; a
        // 200x150 view draws around (75, 75). Padding is not applied here.
        int squareSize = getWidth(); // we want either a square, or something smaller.
        if (getWidth() != getHeight()) {
            squareSize = Math.min(getWidth(), getHeight());
        }
        // The ring's box is the bitmap's box grown by spacing and stroke on each side, which is
        // 120 px across for the 130 px example in onMeasure. Integer halves drop the odd pixel of
        // odd sizes.
        arcRect.left = squareSize / 2 - (bitmapWidth / 2) - spacing - strokeWidth;
        arcRect.top = squareSize / 2 - (bitmapHeight / 2) - spacing - strokeWidth;
        arcRect.right = squareSize / 2 + (bitmapWidth / 2) + spacing + strokeWidth;
        arcRect.bottom = squareSize / 2 + (bitmapHeight / 2) + spacing + strokeWidth;
        canvas.drawBitmap(centerBitmap, (squareSize / 2) - (bitmapWidth / 2), (squareSize / 2) - (bitmapHeight / 2), new Paint());

        if (drawRing) {
            // A full circle in the background paint, starting at the top.
            canvas.drawArc(arcRect, -90, 360, false, bgPaint);
        }
        // With an angle of 0 the progress arc draws nothing, which is how reset hides it.
        canvas.drawArc(arcRect, startAngle, angle, false, progressPaint);

        startAngle = -90f;
    }

    //region Popup Window
    private PopupWindow popupWindow;
    private View popupView;
    private int[] screenLocation;
    private int popupX;
    private int popupY;
    private int popupMode;
    private boolean ringEnabled;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the press, so the matching ACTION_UP reaches this view. Only
        // ACTION_DOWN, ACTION_UP and ACTION_CANCEL are acted on.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The background ring is shown while the view is pressed, whatever ringEnabled
                // says.
                drawRing = true;
                invalidate();
                // A press during unwinding cancels the hide without a reset, so the show below
                // continues from the current angle and the scale-down is not started.
                if (isHideRunning()) {
                    hideAnimator.cancel();//取消动画
                } else {
                    //缩放
                    animate().scaleX(0.9f).scaleY(0.9f).setDuration(300).start();
                }
                //开始显示动画，进度
                startShowAnimation();
                // Refreshes the stored screen position on the next layout, then builds the popup
                // once and shows it again only when it is not already visible.
                if (popupText != null) {
                    recordLocationOnLayout();
                    //初始化PopupWindow
                    if (popupWindow == null) {
                        initPopup();//初始化popupWindow
                        showPopup();//显示PoputWindow
                    } else if (!popupWindow.isShowing()) {
                        showPopup();//显示PoputWindow
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancelling triggers the cancel callback, which already starts a hide; the
                // explicit call below then replaces that animator. A completed show has already
                // reset, so there is nothing to unwind.
                if (isShowRunning()) {
                    showAnimator.cancel();//取消动画
                    //开始隐藏动画，进度
                    startHideAnimation();
                }
                //上去（回正）
                animate().scaleX(1).scaleY(1).setDuration(300).start();
                if (popupWindow != null)
                    popupWindow.dismiss();//隐藏popupWindow
                break;
        }
        return true;
    }

    /**
     * 初始化Popup
     */
    private void initPopup() {
        // 坐标
        screenLocation = new int[2];
        // Takes the position right away, so showPopup has coordinates even before the layout
        // listener runs.
        this.getLocationOnScreen(screenLocation);

        popupWindow = new PopupWindow(UiUtils.getAppContext());
        popupView = LayoutInflater.from(UiUtils.getAppContext()).inflate(
                R.layout.pop_running_notice, null);
        ((TextView)popupView.findViewById(R.id.pop_notice_message)).setText(popupText);

        popupView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measuring with 0, 0 (unspecified mode) gives the popup's wrap-content size, which
        // showPopup needs in order to center it.
        popupView.measure(0, 0);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(UiUtils.getAppContext());
        }
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setFocusable(true);
        // Together with focusable, touches outside the popup can dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 记录此view的布局位置
     */
    private void recordLocationOnLayout() {
        // 获取该view在屏幕位置
        ViewTreeObserver vto = this.getViewTreeObserver();
        // Removing first keeps the listener from being registered twice when this is called on
        // every press.
        vto.removeOnGlobalLayoutListener(locationListener);
        vto.addOnGlobalLayoutListener(locationListener);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener locationListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so each registration records the screen position
                // once, after the next layout pass.
                CircleBgWrapperView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                screenLocation = new int[2];
                CircleBgWrapperView.this.getLocationOnScreen(screenLocation);
            }
        };

    private boolean firstPopup = true;

    /**
     * 显示pop
     */
    private void showPopup() {
        // Mode 1 places the popup just below the view and centers it horizontally. For example, a
        // view at x = 100 with width 130 and a 200 px popup gives x = 100 + 65 - 100 = 65.
        if (popupMode == 1) {
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY,
                    screenLocation[0] + this.getWidth()/2 - popupView.getMeasuredWidth()/2,
                    screenLocation[1] + this.getHeight());
        } else {
            // In the other modes the position above the view is computed on the first show only
            // and reused afterwards, even if screenLocation changes later.
            if (firstPopup) {
                firstPopup = !firstPopup;
                popupX = screenLocation[0] + this.getWidth() / 2 - popupView.getMeasuredWidth() / 2;
                // The popup's bottom edge sits spacing pixels above the view's top edge.
                popupY = screenLocation[1] - popupView.getMeasuredHeight() - spacing;
            }
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, popupX, popupY);
        }
    }
    //endregion

    private OnProgressDrawListener progressListener;

    public void setOnProgressDrawListener(OnProgressDrawListener listener) {
        progressListener = listener;
    }

    /**
     * onProgressComplete is called only when the show animation reaches 360 without being
     * cancelled, and only after the view has reset.
     */
    public interface OnProgressDrawListener {
        void onProgressComplete();
    }


    public void setmCenterBitmap(Bitmap mCenterBitmap) {
        // The bitmap being replaced is recycled, so passing in the bitmap this view already holds
        // would recycle it before it is stored.
        if (centerBitmap != null && !centerBitmap.isRecycled()) {
            centerBitmap.recycle();
            System.gc();
        }
        centerBitmap = mCenterBitmap;
        // A null bitmap throws here. Only invalidate is called, so the measured size based on the
        // previous bitmap stays until something else requests a layout.
        bitmapWidth = centerBitmap.getWidth();
        bitmapHeight = centerBitmap.getHeight();
        invalidate();
    }
}
