/*
 * Implements b_2 by loading an image path into a GalleryImageView with Glide.
 */
package com.alrevo.run.social.photo;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.alrevo.run.R;
import com.yancy.gallerypick.d.b_2;
import com.yancy.gallerypick.widget.GalleryImageView;

/**
 * 项目中的图片加载器
 */
public class GlideImageLoader implements b_2 {


    @Override
    public void a(Activity activity, Context context, String path, GalleryImageView imageView, int width, int height) {
        // The image is center-cropped, and gallery_pick_photo is shown until the image is ready.
        Glide.with(context).load(path).placeholder(R.mipmap.gallery_pick_photo).centerCrop().into(imageView);
    }
}
