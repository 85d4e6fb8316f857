/*
 * Moment row that shows an official-event card when the moment's event has a non-empty id. After
 * the base bind, it loads the event cover and title and makes a tap on the row open
 * WebViewActivity with the event's URL, summary, cover and id. inflateStub has to run first, since
 * bind uses the views it finds. Without an event id, the card is hidden and the row's click
 * listener is dropped.
 */
package com.alrevo.run.social.moment;

import android.content.Intent;
import android.text.TextUtils;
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
public class EventViewHolder extends MomentViewHolder {
    private ImageView headerImage;
    private TextView titleView;
    /**
     * Root of the event card, shown or hidden by bind.
     */
    private LinearLayout container;

    public EventViewHolder(View itemView, MomentActionListener listener) {
        super(itemView, MomentViewType.event(), listener);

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
        // getOfficial_event() must be non-null. TextUtils.isEmpty treats a null id like an empty
        // one, so either hides the card.
        if (!TextUtils.isEmpty(moment.getOfficial_event().getId())){
            container.setVisibility(View.VISIBLE);
            // The cover is loaded at 100 by 100 pixels, with the launcher icon as a placeholder.
            Glide.with(this.itemView.getContext()).load(moment.getOfficial_event().getCover_item()).override(100,100).placeholder(R.mipmap.ic_launcher).into(headerImage);
            titleView.setText(moment.getOfficial_event().getTitle());
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(itemView.getContext(), WebViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // "title" is a fixed text here rather than the event title, and
                    // "official_event_id" passes the event id. No "type" extra is added.
                    itemView.getContext().startActivity(intent
                            .putExtra("web_title", moment.getOfficial_event().getTitle())
                            .putExtra("url_data", moment.getOfficial_event().getEvent_url())
                            .putExtra("abstract_content", moment.getOfficial_event().getAbstract_content())
                            .putExtra("cover_item",moment.getOfficial_event().getCover_item())
                            .putExtra("title","我正在参加示例跑#")
                    .putExtra("official_event_id",moment.getOfficial_event().getId()));
                }
            });
        }else{
            container.setVisibility(View.GONE);
            // Removing the listener keeps a reused holder from still opening an event it showed
            // earlier.
            this.itemView.setOnClickListener(null);
        }
    }

}
