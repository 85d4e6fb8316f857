/*
 * A LinearLayout that consumes every touch it receives: each constructor chains to the
 * three-argument one, which creates a ProgressTouch and then routes through the overridden
 * setOnTouchListener.
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ProgressLayout extends LinearLayout {

  private ProgressTouch touchListener;

  public ProgressLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Must be assigned before the next line, or the override would register a null listener.
    touchListener = new ProgressTouch();
    setOnTouchListener(null);
  }

  public ProgressLayout(Context context) {
    this(context, null);
  }
  public ProgressLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  // Always installs the internal listener that consumes all touch events, ignoring the given one
  @Override
  public void setOnTouchListener(View.OnTouchListener l) {
    super.setOnTouchListener(touchListener);
  }

  private class ProgressTouch implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Returning true means the view's own onTouchEvent is skipped for each event.
      return true;
    }
  }

}
