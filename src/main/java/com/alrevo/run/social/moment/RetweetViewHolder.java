/*
 * Moment row that shows a retweeted moment inside the post: the original author's name, its text
 * and up to three of its images. inflateStub inflates the retweet layout and must run before bind.
 * bind runs the base bind, then fills these views only when the retweet has a non-empty id. A tap
 * on an image sends the row position, slot index and button size to the listener's
 * onImageGridClick. A tap on the retweet box calls onReplyToUser with the row position and the
 * retweet id. getRetweet() must be non-null, since its id is read without a check.
 */
package com.alrevo.run.social.moment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alrevo.run.R;
import com.alrevo.run.model.Moment;
import com.alrevo.run.model.moment.Retweet;
import com.alrevo.run.social.ImagePagerActivity;
import com.alrevo.run.widget.ExpandTextView;

/**
 * 视图的设置数据与点击事件处理
 */
public class RetweetViewHolder extends MomentViewHolder {


    /**
     * Outer box of the retweet. Its visibility tells whether a retweet is shown, and it also takes
     * the reply click.
     */
    public LinearLayout container;
    /**
     * Retweet text view, hidden when the retweet has no content.
     */
    public ExpandTextView contentView2;
    public TextView nameView;
    /**
     * Holds the three image slots; GONE when the retweet has no images.
     */
    private LinearLayout imageBody;
    public ImageButton firstImage;
    public ImageButton secondImage;
    public ImageButton thirdImage;

    public RetweetViewHolder(View itemView, MomentActionListener listener) {
        super(itemView, MomentViewType.retweet(), listener);

    }

    @Override
    public void inflateStub(int layoutResource, ViewStub viewStub) {
        if (viewStub != null) {
            // The retweet layout is used every time, and all seven views are found by id in the
            // inflated view.
            viewStub.setLayoutResource(R.layout.viewstub_retweet);
            View visiableView = viewStub.inflate();
            container = (LinearLayout) visiableView.findViewById(R.id.retweet_ly);
            contentView2 = (ExpandTextView) visiableView.findViewById(R.id.retweet_contentTv);
            nameView = (TextView) visiableView.findViewById(R.id.retweet_nameTv);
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
        // When the retweet id is empty, the retweet container is hidden and nothing else is bound.
        if (!TextUtils.isEmpty(moment.getRetweet().getId())){
            container.setVisibility(View.VISIBLE);
            // Kept final so the container's click handler can read the retweet id.
            final Retweet retweet = moment.getRetweet();
            // A null nickname is shown as "@null", because Java string concatenation turns null
            // into "null".
            nameView.setText("@"+retweet.getNick_name());
            if (!TextUtils.isEmpty(retweet.getContent())){
                contentView2.setText(retweet.getContent());
                contentView2.setVisibility(View.VISIBLE);
            }else{
                // The text is cleared as well as hidden, so a reused holder does not keep the
                // previous retweet's text.
                contentView2.setText("");
                contentView2.setVisibility(View.GONE);
            }
            // Unlike the plain image row, a null list is allowed here and is treated like an empty
            // one.
            if (retweet.getImage_urls() != null && retweet.getImage_urls().size()>0 ){
                imageBody.setVisibility(View.VISIBLE);
                // Every slot is reset to INVISIBLE first. With one URL, only the first slot shows
                // and the other two stay invisible while keeping their space.
                firstImage.setVisibility(View.INVISIBLE);
                secondImage.setVisibility(View.INVISIBLE);
                thirdImage.setVisibility(View.INVISIBLE);
                // URLs past the third fall into the default case and are not shown.
                for (int i = 0; i <retweet.getImage_urls().size(); i++) {
                    String url = retweet.getImage_urls().get(i);
                    switch (i) {
                        case 0:
                            // No centerCrop is requested here, so Glide uses its default scaling
                            // for the button. A placeholder shows while loading, then the image
                            // cross-fades in.
                            Glide.with(itemView.getContext()).load(url)
                                    .placeholder(R.drawable.default_picture).crossFade().into(firstImage);
                            firstImage.setVisibility(View.VISIBLE);
                            // The row position goes into the view tag, and the click handler reads
                            // it back from the view.
                            firstImage.setTag(R.id.image_tag, position);
                            firstImage
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // This local value, taken from the tag, shadows the
                                            // bind parameter of the same name.
                                            int position = (Integer) v
                                                    .getTag(R.id.image_tag);
                                            ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(
                                                    v.getMeasuredWidth(), v.getMeasuredHeight());
                                            // The retweet images report to onImageGridClick, with
                                            // slot index 0 here and 1 and 2 for the others.
                                            getListener().onImageGridClick(position, 0, imageSize);
                                        }
                                    });

                            break;
                        case 1:
                            Glide.with(itemView.getContext()).load(url)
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
                                            getListener().onImageGridClick(position, 1,  imageSize);
                                        }
                                    });
                            break;
                        case 2:
                            Glide.with(itemView.getContext()).load(url)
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
                                            getListener().onImageGridClick(position, 2,  imageSize);
                                        }
                                    });
                            break;
                        default:
                            break;
                    }

                }
            }else{
                // With no images, only the image container is hidden; the buttons keep their
                // earlier state.
                imageBody.setVisibility(View.GONE);
            }

            // The handler is set again on every bind, so it always reports the retweet currently
            // shown.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getListener().onReplyToUser(position, retweet.getId());
                }
            });
        } else {
            // Only the outer box is hidden; the views inside keep whatever an earlier bind put
            // there.
            container.setVisibility(View.GONE);
        }

    }
}
