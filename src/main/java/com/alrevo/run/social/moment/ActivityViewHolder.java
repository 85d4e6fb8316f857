/*
 * Moment row that, after the base bind fills the shared parts, shows a link card when the moment's
 * mtype is "5". The card shows a cover image and a title, and a tap anywhere on the row opens
 * WebViewActivity with the moment's share data. inflateStub must run before bind, because bind
 * writes to the views it looks up. For any other mtype the card is hidden and the row's click
 * listener is removed.
 */
package com.alrevo.run.social.moment;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alrevo.run.R;
import com.alrevo.run.WebViewActivity;
import com.alrevo.run.model.Moment;

/**
 * 视图的设置数据与点击事件处理
 */
public class ActivityViewHolder  extends MomentViewHolder {
    private ImageView headerImage;
    private TextView titleView;
    /**
     * Root of the link card, toggled between VISIBLE and GONE by bind.
     */
    private LinearLayout container;

    public ActivityViewHolder(View itemView, MomentActionListener listener) {
        super(itemView, MomentViewType.activity(), listener);

    }

    @Override
    public void inflateStub(int layoutResource, ViewStub viewStub) {
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.viewstub_linkboby);
            View view = viewStub.inflate();
            headerImage = (ImageView)view.findViewById(R.id.run_moment_headerImg);
            titleView = (TextView)view.findViewById(R.id.run_moment_title);
            container = (LinearLayout)view.findViewById(R.id.linear_run_moment);
        } else {
            throw new IllegalArgumentException("viewStub is null...");
        }

    }

    @Override
    public void bind(final Moment moment, final int position, boolean isDetail) {
        super.bind(moment, position, isDetail);
        // getMtype() must not return null, or this comparison throws.
        if (moment.getMtype().equalsIgnoreCase("5")){
            container.setVisibility(View.VISIBLE);
            // override(100,100) has Glide size the cover at 100 by 100 pixels, and the launcher
            // icon shows until the image arrives.
            Glide.with(this.itemView.getContext()).load(moment.getCover_url()).override(100,100).placeholder(R.mipmap.ic_launcher).into(headerImage);
            titleView.setText(moment.getTitle());
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(itemView.getContext(), WebViewActivity.class);
                    // The extras carry the title, the share URL, the summary and the cover; "type"
                    // is fixed at 5 for this row kind.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    itemView.getContext().startActivity(intent
                            .putExtra("web_title", moment.getTitle())
                            .putExtra("url_data", moment.getShare_url())
                            .putExtra("abstract_content", moment.getShare_content())
                            .putExtra("cover_item",moment.getCover_url())
                            .putExtra("title",moment.getTitle()).putExtra("type", 5));
                }
            });
        }else{
            container.setVisibility(View.GONE);
            // Clearing the listener matters when bind runs again on the same holder, so that a row
            // which once showed a link card stops opening the earlier moment.
            this.itemView.setOnClickListener(null);
        }
    }

}
