/*
 * Shows one inflated row per Replies entry as child views. setDatas stores the list, replacing
 * null with an empty one, and calls refreshViews, which removes every child and rebuilds the rows
 * in list order through createCommentView. Each row shows the avatar, bold name, reply time, a sex
 * icon and the content, with a reply-to prefix when a target user is present. A tap on a row
 * reports its list position to the item listener, and a tap on the avatar reports the author's
 * user id to the avatar listener. Listeners are read at tap time, so either may be null or set
 * after the rows are built.
 */
package com.alrevo.run.mine.view.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alrevo.run.R;
import com.alrevo.run.util.TextLinkifier;
import com.alrevo.run.model.moment.Replies;

import java.util.ArrayList;
import java.util.List;

public class DynamicCommentView extends LinearLayout {
    private final String TAG = DynamicCommentView.class.getSimpleName();
    private OnItemClickListener itemClickListener;
    private OnAvatarClickListener avatarClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener avatarClickListener) {
        this.avatarClickListener = avatarClickListener;
    }

    private LayoutInflater inflater;
    //数据
    private List<Replies> datas = new ArrayList<>();

    public DynamicCommentView(Context context) {
        super(context);
    }

    public DynamicCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获得数据
     */
    public List<Replies> getDatas() {
        // Returns the live list; changes to it appear only after refreshViews is called.
        return datas;
    }

    /**
     * 设置数据
     */
    public void setDatas(List<Replies> datas) {
        // Null becomes an empty list, so the size and get calls that follow never see null.
        this.datas = datas == null ? new ArrayList<>() : datas;
        refreshViews();
    }

    public void refreshViews() {
        // Every rebuild discards all existing rows; nothing is recycled, so the cost grows with
        // the number of replies.
        removeAllViews();

        // Empty data leaves the view with no children.
        if (datas == null || datas.size() == 0) {
            return;
        }
        // One params object is shared by all rows: full width, height of the content.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < datas.size(); i++) {
            View view = createCommentView(i);
            if (view == null) {
                throw new NullPointerException("listview item layout is null, please check getView()...");
            }
            addView(view, i, layoutParams);
        }
    }

    private View createCommentView(final int position) {
        // The inflater is created on first use and then cached.
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        // Inflated with no parent, so the root's layout params are dropped; refreshViews supplies
        // its own when adding the row.
        View commentItemView = inflater.inflate(R.layout.item_dynamic_comment, null, false);
        final Replies replies = datas.get(position);
        replies.getUser_name();
        replies.getUuid();
        // A non-empty target_user marks this as a reply to someone and triggers the prefix built
        // below.
        final String target_user = replies.getTarget_user();
        TextView contentTxt = (TextView) commentItemView.findViewById(R.id.item_dynamic_comment_content);

        // The default avatar shows while loading and also if the load fails.
        Glide.with(getContext())
                .load(replies.getUser_avatar())
                .placeholder(R.drawable.user_default_avatar)
                .error(R.drawable.user_default_avatar)
                .into((ImageView) commentItemView.findViewById(R.id.item_dynamic_comment_avatar));
        ((TextView) commentItemView.findViewById(R.id.item_dynamic_comment_name)).setText(replies.getUser_name());
        ((TextView) commentItemView.findViewById(R.id.item_dynamic_comment_name)).getPaint().setFakeBoldText(true);
        ((TextView) commentItemView.findViewById(R.id.item_dynamic_comment_time)).setText(replies.getReply_time());
        //男0，女1
        if (replies.getSex() == 0) {
            ((ImageView) commentItemView.findViewById(R.id.item_dynamic_comment_sex)).setImageResource(R.drawable.icon_sex_man);
        } else {
            ((ImageView) commentItemView.findViewById(R.id.item_dynamic_comment_sex)).setImageResource(R.drawable.icon_sex_girl);
        }
        // Example: target_user "X" with content "hi" gives " 回复 X: hi", where only X carries the
        // black span. Without a target, the content stands alone.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(target_user)) {
            ssb.append(" 回复 ");
            ssb.append(createColoredText(target_user));
            ssb.append(": ");
        }

        ssb.append(TextLinkifier.linkify(replies.getContent()));
        contentTxt.setText(ssb);
        // This sets the base color for the whole text; the target name stays black because its
        // foreground span overrides it.
        contentTxt.setTextColor(getResources().getColor(R.color.color_six));
        commentItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //回调出来的是评论的点击位置
                if (itemClickListener != null) {
                    // position is the index captured when the row was built, so it matches datas
                    // only until the list changes without a refresh.
                    itemClickListener.onItemClick(position);
                }
            }
        });
        commentItemView.findViewById(R.id.item_dynamic_comment_avatar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    // Reports the int user id of the reply captured when this row was built.
                    avatarClickListener.onAvatarClick(replies.getUser_id_int());
                }
            }
        });

        return commentItemView;
    }

    /**
     * 创建评论名的Text
     */
    private SpannableString createColoredText(String str) {

        Log.d(TAG, "string str > ");
        SpannableString coloredName = new SpannableString(str);
        int nameColor = getContext().getResources().getColor(R.color.color_black);
        // The span covers the whole name, from 0 to its length.
        coloredName.setSpan(new ForegroundColorSpan(nameColor), 0, coloredName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return coloredName;
    }


    /**
     * Receives the index in datas of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Receives the user id of the author whose avatar was tapped.
     */
    public interface OnAvatarClickListener {
        void onAvatarClick(int userId);
    }
}
