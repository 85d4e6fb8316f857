/*
 * Renders a vertical list of comment rows from a list of Replies, rebuilding every child view
 * whenever data is set. Each row is one TextView whose text joins a clickable author name, an
 * optional " 回复 " plus a clickable target name, a colon and the linkified content. Name spans
 * report a user id through OnNameClickListener. Row taps and long presses report the row index,
 * but only when the row's ClickSpanMovementMethod reports idle. Listener fields are read when an
 * event fires, so they can be set before or after setDatas.
 */
package com.alrevo.run.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.model.moment.Replies;
import com.alrevo.run.social.emoji.ClickSpanMovementMethod;
import com.alrevo.run.social.emoji.ColorClickableSpan;
import com.alrevo.run.util.TextLinkifier;

import java.util.ArrayList;
import java.util.List;

/**
 * CommentListView : 评论列表
 */
public class CommentListView extends LinearLayout {

    private final String tag = CommentListView.class.getSimpleName();
    private OnItemClickListener onItemClickListener;
    private OnNameClickListener onNameClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * The list passed to setDatas is held by reference, so changing it afterwards shows nothing
     * until refreshViews runs again.
     */
    private List<Replies> datas;
    private LayoutInflater layoutInflater;
    /**
     * Color of the name spans; itemSelectorColor is passed to the movement method for both of its
     * color arguments.
     */
    private int itemColor;
    private int itemSelectorColor;

    public CommentListView(Context context) {
        super(context);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnNameClickListener getOnNameLongClickListener() {
        return onNameClickListener;
    }

    public void setOnNameClickListener(OnNameClickListener onNameClickListener) {
        this.onNameClickListener = onNameClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public List<Replies> getDatas() {
        return datas;
    }

    /**
     * A null list is replaced by an empty one, so the view is simply cleared; every call rebuilds
     * the rows.
     */
    public void setDatas(List<Replies> datas) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        this.datas = datas;
        refreshViews();
    }

    protected void initAttributes(AttributeSet attrs) {
        Resources.Theme theme = getContext().getTheme();
        // Reads indexes 0 and 1 of the PraiseListView styleable as colors, falling back to the
        // praise_item defaults; the finally block recycles the array even if a lookup throws.
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.PraiseListView, 0, 0);
        try {
            itemColor = typedArray.getColor(0,
                    getResources().getColor(R.color.praise_item_default));
            itemSelectorColor =
                    typedArray.getColor(1,
                            getResources().getColor(R.color.praise_item_selector_default));
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Drops every child and inflates one row per entry, so each call is a full rebuild; with no
     * data the view ends up empty.
     */
    public void refreshViews() {
        removeAllViews();
        if (datas == null || datas.size() == 0) {
            return;
        }

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < datas.size(); i++) {
            View view = createItemView(i);
            if (view != null) {
                // Rows are added at index i, matching their position in datas, and that position
                // is what the click listeners later receive.
                addView(view, i, layoutParams);
            } else {
                // A null row is treated as fatal rather than skipped, so after a successful
                // refresh the child count equals datas.size().
                throw new NullPointerException("listview item layout is null, please check getView()...");
            }
        }
    }

    private View createItemView(final int position) {
        // The inflater is created on the first row and reused across refreshes.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        View view = layoutInflater.inflate(R.layout.item_comment, null, false);
        TextView commentTv = (TextView) view.findViewById(R.id.commentTv);

        // Each row gets its own movement method, and that row's click and long-click handlers
        // consult this same instance through isIdle().
        final ClickSpanMovementMethod movementMethod = new ClickSpanMovementMethod(itemSelectorColor, itemSelectorColor);

        Replies replies = datas.get(position);
        String name = replies.getUser_name();
        String userId = replies.getUuid();
        String targetName = replies.getTarget_user();

        SpannableStringBuilder style=new SpannableStringBuilder();
        //设置文字
        style.append(buildClickableName(name, userId));
        // Example: author Ann, target Bob and content hi give "Ann 回复 Bob: hi", with Ann and Bob
        // as separate clickable spans; an empty target gives "Ann: hi".
        if (!TextUtils.isEmpty(targetName)){
            style.append(" 回复 ");
            style.append(buildClickableName(targetName,replies.getTarget_user_id()));
        }

        style.append(": ");
        style.append(TextLinkifier.linkify(replies.getContent()));
        commentTv.setText(style);
        // White applies to the plain parts of the text; the name spans carry itemColor.
        commentTv.setTextColor(Color.parseColor("#FFFFFF"));

        commentTv.setMovementMethod(movementMethod);
        commentTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured when the row is built, so it stays correct only until datas
                // changes without a refresh.
                if (movementMethod.isIdle()) {
                    //条目点击
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            }
        });

        commentTv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // When not idle, returning false leaves the long press unconsumed; when idle it is
                // consumed even if no listener is set.
                if (movementMethod.isIdle()) {
                    //条目长按
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(position);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        return view;
    }

    private SpannableString buildClickableName(String str, final String id) {
        Log.d(tag, "string str > " + str + ", id > " + id);
        SpannableString spannableString = new SpannableString(str);
        // The span covers the whole name and is exclusive at both ends, so it does not grow over
        // text appended after it; its click passes the captured id, not the name.
        spannableString.setSpan(new ColorClickableSpan(itemColor) {
            @Override
            public void onClick(View view) {
                if (onNameClickListener != null) {
                    onNameClickListener.onNameClick(id);
                }
            }
        }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnNameClickListener {
        /**
         * 用户名点击
         */
        void onNameClick(String userId);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
