package com.alrevo.run.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Player frame: holds the FullVideoView and the player controls laid out inside it, so the whole
 * player can be moved between the page and the full-screen container.
 */
public class WMVideoView extends FrameLayout {

    public WMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
