/*
 * Binds team members into rows showing avatar, name, description, mileage, join time, sex icon,
 * role badge and follow button. With headers enabled, a row shows its header word only when it
 * differs from the previous row's, so members must arrive grouped by header word. The first row's
 * header becomes 队长/管理员 when that member has role 1 or 5. A follow-button tap goes to
 * OnMemberClickListener with the view tagged by its member. A tap on the row opens
 * UserInfoActivity for that member.
 */
package com.alrevo.run.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alrevo.run.R;
import com.alrevo.run.find.model.bean.TeamMemberNew;
import com.alrevo.run.mine.activity.UserInfoActivity;
import com.alrevo.run.util.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑团成员adapter
 */
public class TeamMemberAdapter extends RecyclerView.Adapter {
    private final Context context;
    private LayoutInflater inflater;

    private List<TeamMemberNew> members = new ArrayList<>();

    public TeamMemberAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Read once here, replacing the "" field initializer, which runs before the constructor
        // body. A change of user after construction is not picked up.
        currentUserId = PreferenceManager.INSTANCE.getUser().getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMember((TeamMemberViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public interface OnMemberClickListener {
        public void onMemberClick(View view, int position);
    }

    private String currentUserId = "";

    /**
     * Appends after the existing members, so header grouping across old and new items works only
     * if the combined list stays grouped.
     */
    public void addMembers(List<TeamMemberNew> members) {
        this.members.addAll(members);
        notifyDataSetChanged();

    }

    public void clearMembers() {
        this.members.clear();
        notifyDataSetChanged();
    }

    public TeamMemberViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_team_member_new, parent, false);
        return new TeamMemberViewHolder(v);
    }

    public void bindMember(TeamMemberViewHolder holder, final int position) {
        final TeamMemberNew member = members.get(position);
        String word = member.getHeaderWord();
        holder.wordView.setText(member.getHeaderWord());
        holder.nameView.setText(member.getName());
        holder.descView.setText(member.dsc);
        holder.mileageView.setText(member.total_mileage + "km");
        holder.timeView.setText(member.enqueue_time);

        // Example with words A, A, B: row 0 shows A (or 队长/管理员 for role 1 or 5). Row 1 hides the
        // header and shows a divider. Row 2 shows B.
        if (showHeaders) {
            if (position == 0) {
                // Only row 0 is relabelled; a later role 1 or 5 member still shows its own word
                // when it starts a new group.
                if (members.get(position).role == 1 || members.get(position).role == 5) holder.wordView.setText("队长/管理员");
                holder.wordView.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
            } else {
                String lastWord = members.get(position - 1).getHeaderWord();
                // equals is called on this row's word, so the header word must be non-null. Equal
                // neighbours merge into one group.
                if (word.equals(lastWord)) {
                    holder.wordView.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.wordView.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                }
            }
        } else {
            holder.wordView.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }


        // system_head shows while the avatar loads and again if the load fails.
        Glide.with(context)
                .load(member.avatar)
                .placeholder(R.drawable.system_head)
                .error(R.drawable.system_head)
                .into(holder.avatarView);

        //设置性别
        if (member.sex == 0) {
            holder.sexView.setImageResource(R.drawable.icon_sex_man);
        } else {
            holder.sexView.setImageResource(R.drawable.icon_sex_girl);
        }

        //设置是否关注
        if (currentUserId.equals(member.id)) {
            // INVISIBLE rather than GONE keeps the button's space, so the user's own row lines up
            // with the others.
            holder.focusView.setVisibility(View.INVISIBLE);
        } else {
            holder.focusView.setVisibility(View.VISIBLE);
        }
        // Both branches set an image, so a recycled row never carries over the previous member's
        // follow state.
        if (member.is_attent) {
            holder.focusView.setImageResource(R.drawable.button_follow_success);
        } else {
            holder.focusView.setImageResource(R.drawable.button_follow);
        }
        //队长与管理员权限识别
        if (member.role == 1) {
            // Role 1 shows the chief badge, role 5 the admin badge, and any other role hides the
            // badge.
            holder.roleView.setVisibility(View.VISIBLE);
            Glide.with(context).load(Integer.valueOf(R.drawable.icon_rank_chief)).into(holder.roleView);
        } else if (member.role == 5) {
            holder.roleView.setVisibility(View.VISIBLE);
            Glide.with(context).load(Integer.valueOf(R.drawable.icon_rank_admin)).into(holder.roleView);
        } else {
            holder.roleView.setVisibility(View.GONE);
        }
        // The tag lets the listener recover the member from the clicked view, since only the
        // position is passed directly.
        holder.focusView.setTag(member);
        holder.focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberClickListener != null) {
                    memberClickListener.onMemberClick(v, position);
                }
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // userId must be a decimal integer string; otherwise parseInt throws
                // NumberFormatException on tap.
                intent.putExtra("user_id", Integer.parseInt(member.userId));
                // NEW_TASK lets startActivity run from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    private OnMemberClickListener memberClickListener;

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.memberClickListener = listener;
    }

    class TeamMemberViewHolder extends RecyclerView.ViewHolder {

        TextView wordView;
        TextView nameView;
        TextView descView;
        TextView mileageView;
        TextView timeView;
        ImageView focusView;
        ImageView avatarView;
        ImageView roleView;
        ImageView sexView;
        LinearLayout container;
        View divider;

        public TeamMemberViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            wordView = (TextView) itemView.findViewById(R.id.item_team_member_new_word);
            nameView = (TextView) itemView.findViewById(R.id.item_team_member_new_name);
            mileageView = (TextView) itemView.findViewById(R.id.item_team_member_new_mileage);
            timeView = (TextView) itemView.findViewById(R.id.item_team_member_new_time);
            divider = itemView.findViewById(R.id.item_team_member_new_divider);
            avatarView = (ImageView) itemView.findViewById(R.id.item_team_member_new_avater);
            descView = (TextView) itemView.findViewById(R.id.item_team_member_new_desc);
            focusView = (ImageView) itemView.findViewById(R.id.item_team_member_new_focus);
            roleView = (ImageView) itemView.findViewById(R.id.item_team_member_new_role);
            sexView = (ImageView) itemView.findViewById(R.id.item_team_member_new_sex);
            container = (LinearLayout) itemView.findViewById(R.id.item_team_member_new_container);
        }
    }

    private boolean showHeaders = true;

    /**
     * Does not notify the adapter, so the change shows only as rows are next bound. Set it before
     * adding members, or refresh afterwards.
     */
    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }

    /**
     * Returns the live list; edits made through it are not followed by a refresh.
     */
    public List<TeamMemberNew> getMembers() {
        return members;
    }
}
