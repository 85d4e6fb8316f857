package com.alrevo.run.mine.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alrevo.run.mine.view.widget.NineGridView;
import com.alrevo.run.widget.RoundImageView;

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
        // A null list counts as zero items.
        return images == null ? 0 : images.size();
    }

    @Override
    public View getView(int position, View convertView) {
        RoundImageView imageView;
        if (convertView == null) {
            imageView = new RoundImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // A reused view must be a RoundImageView, or this cast throws.
            imageView = (RoundImageView) convertView;
        }
        // imageView is assigned in two branches, so the anonymous callback needs this final copy
        // to reach the view.
        final  RoundImageView target = imageView;
        Glide.b(context).a(images.get(position)).d().a(imageView.getDrawable()).a(new com.bumptech.glide.g.b.g<com.bumptech.glide.load.resource.a.b_2>() {
            @Override
            public void a(com.bumptech.glide.load.resource.a.b_2 resource, com.bumptech.glide.g.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> transition) {
                // The view changes only when the load delivers a drawable; until then it keeps
                // what it showed before.
                target.setImageDrawable(resource);
            }
        });
        return imageView;
    }
}
