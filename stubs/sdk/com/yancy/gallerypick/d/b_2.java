// Stand-in for GalleryPick: ImageLoader (obfuscated), the app's way of showing an image path in a GalleryImageView.
package com.yancy.gallerypick.d;

import android.app.Activity;
import android.content.Context;

import com.yancy.gallerypick.widget.GalleryImageView;

public interface b_2 {
    void a(Activity activity, Context context, String path, GalleryImageView imageView, int width, int height);
}
