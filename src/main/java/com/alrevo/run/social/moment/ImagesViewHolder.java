/*
 * Moment row that shows up to three pictures from the moment's image URL list. inflateStub
 * inflates a layout with one container and three image buttons, and it must run before bind. After
 * the base bind, each slot that has a URL gets its image from Glide and a click handler. A tap
 * passes the row position, the slot index and the button's measured size to the listener's
 * onImagesPreview. With no URLs, the whole image container is hidden.
 */
package com.alrevo.run.social.moment;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.alrevo.run.R;
import com.alrevo.run.model.Moment;
import com.alrevo.run.social.ImagePagerActivity;

/**
 * 视图的设置数据与点击事件处理
 */
public class ImagesViewHolder extends MomentViewHolder {

    /**
     * Container for the three slots; GONE when the moment has no images.
     */
    private LinearLayout imageBody;
    private ImageButton firstImage;
    private ImageButton secondImage;
    private ImageButton thirdImage;

    public ImagesViewHolder(View itemView, MomentActionListener listener) {
        super(itemView, MomentViewType.images(), listener);

    }

    @Override
    public void inflateStub(int layoutResource, ViewStub viewStub) {
        if (viewStub != null) {
            // The layout is always the image-body layout, and its three buttons are looked up by
            // id right after inflation.
            viewStub.setLayoutResource(R.layout.viewstub_imgbody);
            View visiableView = viewStub.inflate();
            imageBody = (LinearLayout) visiableView.findViewById(R.id.imgbody_ly);
            firstImage = (ImageButton) visiableView.findViewById(R.id.firstIv);
            secondImage = (ImageButton) visiableView.findViewById(R.id.secondIv);
            thirdImage = (ImageButton) visiableView.findViewById(R.id.thirdIv);

        } else {
            throw new IllegalArgumentException("viewStub is null...");
        }

    }

    @Override
    public void bind(final Moment moment, final int position, boolean isDetail) {
        super.bind(moment, position, isDetail);
        // getImage_urls() must be non-null, since size() is called on it without a check.
        if(moment.getImage_urls().size()>0){
            imageBody.setVisibility(View.VISIBLE);
            // All three slots start INVISIBLE on every bind, so slots with no URL stay hidden but
            // still take their space. With two URLs, the first and second show and the third stays
            // invisible.
            firstImage.setVisibility(View.INVISIBLE);
            secondImage.setVisibility(View.INVISIBLE);
            thirdImage.setVisibility(View.INVISIBLE);
            // The loop runs over every URL, but only indexes 0 to 2 have a slot. A fourth or later
            // URL reaches the default case and is skipped.
            for (int i = 0; i < moment.getImage_urls().size(); i++) {

                String url = moment.getImage_urls().get(i);
                switch (i) {
                    case 0:
                        // Each image is center-cropped, shows the default picture while loading,
                        // and cross-fades in.
                        Glide.with(itemView.getContext()).load(url)
                                .centerCrop().placeholder(R.drawable.default_picture).crossFade().into(firstImage);
                        firstImage.setVisibility(View.VISIBLE);
                        // The row position is stored as a view tag, so the handler reads it from
                        // the clicked view when the tap happens.
                        firstImage.setTag(R.id.image_tag, position);
                        firstImage
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // This local position shadows the bind parameter and holds
                                        // the value from the tag.
                                        int position = (Integer) v
                                                .getTag(R.id.image_tag);
                                        // The button's measured width and height are wrapped in an
                                        // ImageSize for the listener.
                                        ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(
                                                v.getMeasuredWidth(), v.getMeasuredHeight());
                                        // The second argument is the fixed slot index, 0 here, and
                                        // 1 and 2 for the other slots.
                                        getListener().onImagesPreview(position, 0, imageSize);
                                    }
                                });
                        break;
                    case 1:
                        Glide.with(itemView.getContext()).load(url).centerCrop()
                                .placeholder(R.drawable.default_picture).crossFade().into(secondImage);
                        secondImage.setVisibility(View.VISIBLE);
                        secondImage.setTag(R.id.image_tag, position);
                        secondImage
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int position = (Integer) v
                                                .getTag(R.id.image_tag);
                                        ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(
                                                v.getMeasuredWidth(), v.getMeasuredHeight());
                                        getListener().onImagesPreview(position, 1,  imageSize);
                                    }
                                });
                        break;
                    case 2:
                        Glide.with(itemView.getContext()).load(url).centerCrop()
                                .placeholder(R.drawable.default_picture).crossFade().into(thirdImage);
                        thirdImage.setVisibility(View.VISIBLE);
                        thirdImage.setTag(R.id.image_tag, position);
                        thirdImage
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int position = (Integer) v
                                                .getTag(R.id.image_tag);
                                        ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(
                                                v.getMeasuredWidth(), v.getMeasuredHeight());
                                        getListener().onImagesPreview(position, 2,  imageSize);
                                    }
                                });
                        break;
                    default:
                        break;
                }

            }
        }else{
            // The buttons keep their last state while the container is gone; the next bind with
            // images resets them.
            imageBody.setVisibility(View.GONE);
        }
    }
}
