/*
 * Renders one RecyclerView row, in one of two forms chosen by the viewType given to the
 * constructor: type 0 shows one day's group of timeline entries and type 1 shows a loading footer.
 * For type 0, bind clears the row's container. It labels the day from the first entry's creation
 * time, with the day digits drawn larger. It then inflates one child view per TimeLine and fills
 * one of six layouts, tried in order: the entry's own photos, a retweet with images, official
 * news, mtype "5", an official event, or plain text. Tapping an entry reports its id through
 * OnTimelineClickListener. The constructor looks up only the views of its own type, so bind must
 * be given data matching that type.
 */
package com.alrevo.run.social.moment;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alrevo.run.R;
import com.alrevo.run.model.Moment;
import com.alrevo.run.model.moment.TimeLine;
import com.alrevo.run.widget.ExpandTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimelineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{



    /**
     * Fixed at construction. It is 0 for a day group and 1 for the footer, and it selects both
     * which views the constructor finds and which branch bind runs. Any other value leaves every
     * view field null and makes bind do nothing.
     */
    private int viewType;

    /**
     * Set only for type 0 rows. The per-entry click handlers built in bind call it with the entry
     * id.
     */
    private OnTimelineClickListener clickListener;

    /**
     * Created from the row's context for type 0. bind uses it to inflate one child view per
     * timeline entry.
     */
    private LayoutInflater inflater;

    private LinearLayout timelineLayout;

    private TextView dayText;

    /**
     * Gives two day digits, two month digits and then 月, so the 5th of March formats as "0503月".
     * bind relies on this fixed layout when it sizes characters 0-2 and 2-4. It uses the device's
     * default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("ddMM月");

    /**
     * statusText and progressBar are looked up only for type 1 (footer) rows and stay null
     * otherwise.
     */
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * Looks up views only for the given viewType. A type 1 row never receives the listener or an
     * inflater.
     */
    public TimelineViewHolder(View itemView, OnTimelineClickListener listener, int viewType) {
        super(itemView);
        this.viewType = viewType;
        switch (this.viewType) {
            case 0:
                this.clickListener = listener;
                if (inflater == null) {
                    inflater = LayoutInflater.from(itemView.getContext());
                }
                timelineLayout = (LinearLayout) this.itemView.findViewById(R.id.timeline_ly);
                dayText = (TextView) this.itemView.findViewById(R.id.timeline_tv_day);

                break;
            case 1:
                statusText = (TextView) this.itemView.findViewById(R.id.status);
                progressBar = (ProgressBar) this.itemView.findViewById(R.id.progress);
                break;
        }

    }

    /**
     * For type 0, timeCount's list must not be empty, because get(0) would throw. For type 1 only
     * isloadmore is read. Each call rebuilds every child view from scratch.
     */
    public void bind(Moment.TimeCount timeCount,int position,boolean isloadmore){
        switch (viewType){
            case 0:
                ArrayList<TimeLine> dailytimelines = timeCount.getList();
                // The holder is reused for other days, so children left from an earlier bind are
                // removed here. Without this, entries from an earlier bind would pile up in the
                // row.
                timelineLayout.removeAllViews();

                // The first entry's time stands for the whole group's day label.
                String createAt = dailytimelines.get(0).getCreated_at();

                // created_at holds seconds since the epoch as a string, and Date needs
                // milliseconds. For example, "1500000000" becomes 1500000000000. A non-numeric or
                // null value throws NumberFormatException.
                Date date = new Date(Long.parseLong(createAt) * 1000);

                String time = dateFormat.format(date);



                SpannableStringBuilder spannableString = new SpannableStringBuilder(time);

                // The true flag means the sizes are in dp. In "0503月", "05" is drawn at 25dp by
                // this span and "03" at 15dp by the next, while 月 at index 4 gets no span and
                // keeps the TextView's own size.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(25,true);
                spannableString.setSpan(absoluteSizeSpan,0,2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


                AbsoluteSizeSpan absoluteSizeSpan1 = new AbsoluteSizeSpan(15,true);
                spannableString.setSpan(absoluteSizeSpan1,2,4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                dayText.setText(spannableString);


                for (int i = 0; i < dailytimelines.size(); i++) {
                    TimeLine timeline = dailytimelines.get(i);




                    // Inflated with no parent, so the XML root's layout_ attributes are not
                    // applied. The view gets default layout params when timelineLayout.addView
                    // appends it below.
                    View itemView = inflater.inflate(R.layout.item_timeline_value, null, false);



                    // Both containers carry the entry id as their tag. The click handler reads it
                    // back and casts it to String, which depends on getId returning a String.
                    LinearLayout timelineTxtPicLy = (LinearLayout) itemView.findViewById(R.id.timeline_ly);
                    timelineTxtPicLy.setTag(timeline.getId());
                    timelineTxtPicLy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onItemClick((String)v.getTag());
                        }
                    });


                    RelativeLayout timelineTxtPicRl = (RelativeLayout) itemView.findViewById(R.id.timeline_rl);
                    timelineTxtPicRl.setTag(timeline.getId());
                    timelineTxtPicRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onItemClick((String)v.getTag());
                        }
                    });


                    // Both containers start hidden, and exactly one branch below makes one of them
                    // visible. The first branch shows the picture layout; every other branch shows
                    // the text layout.
                    timelineTxtPicLy.setVisibility(View.GONE);
                    timelineTxtPicRl.setVisibility(View.GONE);
                    // The entry's own images take priority over every other kind. getImage_urls()
                    // is called without a null check here, so it must return a list.
                    if (timeline.getImage_urls().size() > 0) {

                        timelineTxtPicRl.setVisibility(View.VISIBLE);

                        ImageView coverImageView = (ImageView) itemView.findViewById(R.id.timeline_iv);


                        // Only the first image becomes the cover. DiskCacheStrategy.ALL caches
                        // both the original and the center-cropped result, and the bg_no_photo
                        // colour shows until it loads.
                        Glide.with(TimelineViewHolder.this.itemView.getContext()).load(timeline.getImage_urls().get(0).toString()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.bg_no_photo).into(coverImageView);

                        TextView commentTextView = (TextView) itemView.findViewById(R.id.timeline_tv_count);
                        // The count label appears only for several images, so 3 images give "共 3
                        // 张" and a single image leaves it blank.
                        if (timeline.getImage_urls().size() > 1) {
                            commentTextView.setText("共 " + timeline.getImage_urls().size() + " 张");
                        } else {
                            commentTextView.setText(null);
                        }
                        TextView contentTextView = (TextView) itemView.findViewById(R.id.timeline_tv_content);
                        if (!TextUtils.isEmpty(timeline.getContent())) {
                            contentTextView.setText(timeline.getContent());
                        } else {
                            contentTextView.setText(null);
                        }
                    }else if(timeline.getRetweet() != null && timeline.getRetweet().getImage_urls() != null && timeline.getRetweet().getImage_urls().size() > 0){



                        timelineTxtPicLy.setVisibility(View.VISIBLE);

                        TextView contentTextView = (TextView) itemView.findViewById(R.id.timeline_tv_contentv2);

                        if (!TextUtils.isEmpty(timeline.getContent())) {
                            contentTextView.setText(timeline.getContent());
                        } else {
                            contentTextView.setText(null);
                        }

                        LinearLayout retweetLayout = (LinearLayout)itemView.findViewById(R.id.retweet_ly);
                        TextView retweetNicknameTV = (TextView)itemView.findViewById(R.id.retweet_nameTv);
                        ExpandTextView retweetcontentTV = (ExpandTextView) itemView.findViewById(R.id.retweet_contentTv);
                        LinearLayout retweetImgBodyLayout = (LinearLayout)itemView.findViewById(R.id.imgbody_ly);

                        ImageButton leftIV = (ImageButton) itemView.findViewById(R.id.img_left);
                        ImageButton middleIV = (ImageButton) itemView.findViewById(R.id.img_middle);
                        ImageButton rightIV = (ImageButton) itemView.findViewById(R.id.img_right);

                        // The retweeted author's nickname gets an "@" prefix.
                        retweetNicknameTV.setText("@"+timeline.getRetweet().getNick_name());

                        // Empty retweet text hides the ExpandTextView entirely with GONE rather
                        // than leaving a blank gap.
                        if (!TextUtils.isEmpty(timeline.getRetweet().getContent())) {
                            retweetcontentTV.setText(timeline.getRetweet().getContent());
                            retweetcontentTV.setVisibility(View.VISIBLE);
                        } else {
                            retweetcontentTV.setText("");
                            retweetcontentTV.setVisibility(View.GONE);
                        }

                        retweetLayout.setVisibility(View.VISIBLE);
                        retweetImgBodyLayout.setVisibility(View.VISIBLE);

                        // INVISIBLE keeps each slot's space. With one URL, only the left image
                        // shows, while the middle and right slots still take up width.
                        leftIV.setVisibility(View.INVISIBLE);
                        middleIV.setVisibility(View.INVISIBLE);
                        rightIV.setVisibility(View.INVISIBLE);


                        // Each URL goes to the slot at its index. Indexes past 2 match no case, so
                        // 5 URLs show only the first three.
                        for(int index = 0;index<timeline.getRetweet().getImage_urls().size();index++)
                        {
                            String url = timeline.getRetweet().getImage_urls().get(index);
                            switch (index){
                                case 0:
                                    Glide.with(TimelineViewHolder.this.itemView.getContext()).load(url).placeholder(R.drawable.default_picture).crossFade().into(leftIV);
                                    leftIV.setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    Glide.with(TimelineViewHolder.this.itemView.getContext()).load(url).placeholder(R.drawable.default_picture).crossFade().into(middleIV);
                                    middleIV.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    Glide.with(TimelineViewHolder.this.itemView.getContext()).load(url).placeholder(R.drawable.default_picture).crossFade().into(rightIV);
                                    rightIV.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }


                    }else if(timeline.getOfficial_news() != null && !TextUtils.isEmpty(timeline.getOfficial_news().getId())){

                        timelineTxtPicLy.setVisibility(View.VISIBLE);

                        TextView contentTextView = (TextView) itemView.findViewById(R.id.timeline_tv_contentv2);

                        if (!TextUtils.isEmpty(timeline.getContent())) {
                            contentTextView.setText(timeline.getContent());
                        } else {
                            contentTextView.setText(null);
                        }

                        LinearLayout linear_run_moment = (LinearLayout)itemView.findViewById(R.id.linear_run_moment);

                        linear_run_moment.setVisibility(View.VISIBLE);

                        ImageView headerImageView = (ImageView) itemView.findViewById(R.id.run_moment_headerImg);
                        TextView titleTV = (TextView) itemView.findViewById(R.id.run_moment_title);

                        // override(100, 100) asks Glide for a 100x100-pixel image, and the
                        // launcher icon is the placeholder.
                        Glide.with(TimelineViewHolder.this.itemView.getContext()).load(timeline.getOfficial_news().getCover_item()).override(100, 100).placeholder(R.mipmap.ic_launcher).into(headerImageView);

                        titleTV.setText(timeline.getOfficial_news().getTitle());

                    }else if(timeline.getMtype().equalsIgnoreCase("5")){


                        timelineTxtPicLy.setVisibility(View.VISIBLE);

                        TextView contentTextView = (TextView) itemView.findViewById(R.id.timeline_tv_contentv2);

                        if (!TextUtils.isEmpty(timeline.getContent())) {
                            contentTextView.setText(timeline.getContent());
                        } else {
                            contentTextView.setText(null);
                        }

                        LinearLayout linear_run_moment = (LinearLayout)itemView.findViewById(R.id.linear_run_moment);

                        linear_run_moment.setVisibility(View.VISIBLE);

                        ImageView headerImageView = (ImageView) itemView.findViewById(R.id.run_moment_headerImg);
                        TextView titleTV = (TextView) itemView.findViewById(R.id.run_moment_title);

                        // Unlike the news and event branches, the cover and title come from the
                        // entry's own fields.
                        Glide.with(TimelineViewHolder.this.itemView.getContext()).load(timeline.getCover_url()).override(100, 100).placeholder(R.mipmap.ic_launcher).into(headerImageView);

                        titleTV.setText(timeline.getTitle());

                    }else if(timeline.getOfficial_event() != null && !TextUtils.isEmpty(timeline.getOfficial_event().getId())){

                        timelineTxtPicLy.setVisibility(View.VISIBLE);

                        TextView contentTextView = (TextView) itemView.findViewById(R.id.timeline_tv_contentv2);

                        if (!TextUtils.isEmpty(timeline.getContent())) {
                            contentTextView.setText(timeline.getContent());
                        } else {
                            contentTextView.setText(null);
                        }

                        LinearLayout linear_run_moment = (LinearLayout)itemView.findViewById(R.id.linear_run_moment);

                        linear_run_moment.setVisibility(View.VISIBLE);

                        ImageView headerImageView = (ImageView) itemView.findViewById(R.id.run_moment_headerImg);
                        TextView titleTV = (TextView) itemView.findViewById(R.id.run_moment_title);

                        Glide.with(TimelineViewHolder.this.itemView.getContext()).load(timeline.getOfficial_event().getCover_item()).override(100, 100).placeholder(R.mipmap.ic_launcher).into(headerImageView);

                        titleTV.setText(timeline.getOfficial_event().getTitle());

                    }else{

                        timelineTxtPicLy.setVisibility(View.VISIBLE);
                        TextView contentTextView = (TextView) itemView.findViewById(R.id.timeline_tv_contentv2);

                        if (!TextUtils.isEmpty(timeline.getContent())) {
                            contentTextView.setText(timeline.getContent());
                        } else {
                            contentTextView.setText(null);
                        }
                    }
                    // Children are appended in list order, so the list's order sets the on-screen
                    // order within the day.
                    timelineLayout.addView(itemView);
                }
                break;
            // Footer row. isloadmore true shows the spinner and "正在加载..." (loading). False removes
            // the spinner with GONE and shows "没有更多" (no more).
            case 1:

                if(isloadmore){
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setText("正在加载...");
                }else{
                    progressBar.setVisibility(View.GONE);
                    statusText.setText("没有更多");
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Receives the id of a tapped entry, taken from the tag that bind set on the entry's
     * container.
     */
    public interface OnTimelineClickListener {
        void onItemClick(String id);
    }
}
