/*
 * Pages zoomable PhotoViews over a list of TeamPhotoDownload items. Each page view is created on
 * demand, loads its image with Glide and is removed when the pager drops it. The view itself
 * serves as the page key.
 */
package com.alrevo.run.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import uk.co.senab.photoview.PhotoView;
import com.alrevo.run.base.BaseActivity;
import com.alrevo.run.model.TeamPhotoDownload;

import java.util.ArrayList;

/**
 * 图片查看adapter
 */
public class PhotoPagerAdapter extends PagerAdapter {


    public ArrayList<TeamPhotoDownload> pages = new ArrayList<>();

    /**
     * Copies the items into the adapter's own list, so later edits to the caller's list do not
     * show until setPages is called again.
     */
    public void setPages(ArrayList<TeamPhotoDownload> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
        notifyDataSetChanged();
    }

    @Override public int getCount() {
        return pages.size();
    }

    private Context context;

    public PhotoPagerAdapter(Context context) {
        this.context = context;
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {

        PhotoView photoView = new PhotoView(context);

        photoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The context must be a BaseActivity, or this cast throws. No image load is started while
        // the activity is finishing.
        if (!((BaseActivity) context).isFinishing()) {
            Glide.with(context).load(pages.get(position).image).into(photoView);
        }

        container.addView(photoView);
        return photoView;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
