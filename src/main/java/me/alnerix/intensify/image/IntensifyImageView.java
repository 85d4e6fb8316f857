/*
 * setImage decodes the whole file into one bitmap, and the tap callback rides on the standard
 * click listener.
 */
package me.alnerix.intensify.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows one image file scaled to fit, and reports a single tap on it.
 */
public class IntensifyImageView extends ImageView {

    public interface OnSingleTapListener {
        void onSingleTap(boolean inside);
    }

    public IntensifyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImage(File file) {
        // An unreadable file decodes to null, which clears the image.
        setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    public void setOnSingleTapListener(final OnSingleTapListener listener) {
        // Replaces any click listener set earlier, and every click reports inside as true.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSingleTap(true);
            }
        });
    }
}
