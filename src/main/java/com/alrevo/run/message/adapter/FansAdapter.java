/*
 * Feeds a RecyclerView with fans, using one row layout that shows name, team, avatar, sex icon, an
 * optional follow button and an optional letter header. A follow tap goes to a ResultDispatcher
 * with the fan's current follow state and id. Only a true result flips that state and rebinds the
 * row. A row tap hands the fan to an OnFanClickListener. setMode and setShowHeaders change how
 * rows are bound but do not refresh, so they take effect on the next bind.
 */
package com.alrevo.run.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.alrevo.run.R;
import com.alrevo.run.callback.ResultCallback;
import com.alrevo.run.callback.ResultDispatcher;
import com.alrevo.run.model.FansBean;
import com.alrevo.run.util.CircleCropTransformation;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter extends RecyclerView.Adapter<FansAdapter.FanViewHolder> {
    private final int normalType = 0;
    private final int headerType = 1;

    private final Context context;

    private List<FansBean> fans = new ArrayList<>();
    private LayoutInflater inflater;
    private ResultDispatcher attentionListener;
    private OnFanClickListener itemClickListener;
    /**
     * Defaults to 1, so the follow button starts hidden.
     */
    private int mode = 1; // 0 -> follow button shown, otherwise hidden
    /**
     * When true, a row shows its letter only where the letter differs from the row above.
     */
    private boolean showHeaders = false;

    public interface OnFanClickListener {
        void onFanClick(FansBean fan);
    }

    public FansAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends after the existing fans, then redraws every row.
     */
    public void appendFans(List<FansBean> fans) {
        this.fans.addAll(fans);
        notifyDataSetChanged();
    }

    public void clearFans() {
        this.fans.clear();
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public FanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the same layout, and bindItem shows or hides the
        // header view inside it.
        View view = inflater.inflate(R.layout.layout_friends_center_item, parent, false);
        return new FanViewHolder(view);
    }

    class FanViewHolder extends RecyclerView.ViewHolder {

        public TextView headerWord;
        public ImageView avatar;
        public ImageView sexIcon;
        public ImageView teamIcon;
        public TextView name;
        public TextView desc;
        public ImageView followButton;

        public FanViewHolder(View rootView) {
            super(rootView);
            bindViews(rootView);
        }

        private void bindViews(View rootView) {
            avatar = (ImageView) itemView.findViewById(R.id.iv_person_icon);
            sexIcon = (ImageView) itemView.findViewById(R.id.iv_person_sex);
            teamIcon = (ImageView) itemView.findViewById(R.id.iv_join_team);
            name = (TextView) itemView.findViewById(R.id.tv_person_name);
            // Fake bold draws the name bold through the text paint, without needing a bold font.
            name.getPaint().setFakeBoldText(true);
            desc = (TextView) itemView.findViewById(R.id.tv_person_desc);
            followButton = (ImageView) itemView.findViewById(R.id.cb_follow_flag);
            headerWord = (TextView) itemView.findViewById(R.id.item_team_member_new_word);
        }
    }

    @Override
    public void onBindViewHolder(FanViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final FanViewHolder holder, final int position) {
        final FansBean fan = fans.get(position);
        holder.name.setText(fan.getNick_name());
        holder.desc.setText(fan.team_name);
        String headerWord = fan.getHeaderWord();
        holder.headerWord.setText(headerWord);

        // 显示首字母
        if (showHeaders) {
            // With header words A, A, B, row 0 shows A, row 1 hides its A because it equals the
            // row above, and row 2 shows B. Groups only form if the list is ordered by header
            // word, and headerWord must be non-null since equals is called on it.
            if (position == 0) {
                holder.headerWord.setVisibility(View.VISIBLE);
            } else {
                String lastHeaderWord = fans.get(position - 1).getHeaderWord();
                if (headerWord.equals(lastHeaderWord)) {
                    holder.headerWord.setVisibility(View.GONE);
                } else {
                    holder.headerWord.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.headerWord.setVisibility(View.GONE);
        }

        Glide.with(context).load(fan.avatar)
                .transform(new BitmapTransformation[]{new CircleCropTransformation(context)})
                .placeholder(R.drawable.system_head)
                .error(R.drawable.system_head)
                .into(holder.avatar);

        // sex 0 picks the male icon; any other value picks the female icon.
        if (fan.sex == 0) {
            holder.sexIcon.setImageResource(R.drawable.icon_sex_man);
        } else {
            holder.sexIcon.setImageResource(R.drawable.icon_sex_girl);
        }

        if (mode == 0) {
            holder.followButton.setVisibility(View.VISIBLE);
            if (fan.is_attent) {
                holder.followButton.setImageResource(R.drawable.button_follow_success);
            } else {
                holder.followButton.setImageResource(R.drawable.button_follow);
            }
        } else {
            // INVISIBLE keeps the button's space, so rows line up the same in both modes.
            holder.followButton.setVisibility(View.INVISIBLE);
        }

        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attentionListener != null) {
                    // The callback flips is_attent only on a true result, then rebinds the row at
                    // the captured position so the button image matches.
                    attentionListener.dispatchResult(fan.is_attent, fan.attent_id, new ResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                fan.is_attent = !fan.is_attent;
                                notifyItemChanged(position);
                            }
                        }
                    });
                }
            }
        });

        // The row reports the fan object bound here, not its position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onFanClick(fan);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fans.size();
    }

    /**
     * May be left null, and follow taps then do nothing.
     */
    public void setAttentionListener(ResultDispatcher dispatcher) {
        this.attentionListener = dispatcher;
    }

    public void setItemClickListener(OnFanClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }
}
