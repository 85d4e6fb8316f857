/*
 * Adapts a list of image strings to NineGridView: the cell count comes from the list size, and
 * each cell is a center-cropped RoundedImageView whose image Glide loads from the string at that
 * position. A view handed back as convertView is reused instead of being created again.
 */
package com.alrevo.run.mine.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alrevo.run.mine.view.widget.NineGridView;
import com.alrevo.run.mine.view.widget.RoundedImageView;

import java.util.List;

public class NineGridImageAdapter implements NineGridView.NineGridAdapter<String> {
    private List<String> images;
    private Context context;
    public NineGridImageAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells instead of throwing.
        return images == null ? 0 : images.size();
    }

    @Override
    public View getView(int position, View convertView) {
        RoundedImageView imageView;
        if (convertView == null) {
            imageView = new RoundedImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // Reuse relies on the grid passing back only views this adapter created, since the
            // cast would fail otherwise.
            imageView = (RoundedImageView) convertView;
        }
        final  RoundedImageView target = imageView;
        // The view's current drawable is the placeholder, so a reused cell keeps its old image
        // until the new one arrives. dontAnimate suppresses the fade, and the custom ViewTarget
        // just sets the loaded drawable directly.
        Glide.with(context).load(images.get(position)).dontAnimate().placeholder(imageView.getDrawable()).into(new com.bumptech.glide.request.target.ViewTarget<RoundedImageView, com.bumptech.glide.load.resource.drawable.GlideDrawable>(target) {
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                target.setImageDrawable(resource);
            }
        });
        return imageView;
    }
}
