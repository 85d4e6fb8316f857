package com.alrevo.run.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The editor's canvas (image_edit_activity): shows the bitmap being edited.
 */
public class IMGView extends ImageView {

    public IMGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
