/*
 * Feeds month groups and their plans to an expandable list. setMonths replaces the adapter's own
 * list and notifies the view, and the count methods and both view methods then read that list by
 * position. Group rows show the month text with an arrow that matches expansion. Child rows show a
 * plan's goal, date range, percent and a progress ring styled by state and target type, and
 * tapping a child's container opens the detail screen for that plan's id.
 */
package com.alrevo.run.sportplan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.sportplan.activity.SportsProjectDetailActivity;
import com.alrevo.run.sportplan.model.bean.SportsTable;
import com.alrevo.run.widget.CompletedView;

import java.util.ArrayList;

public class SportsProjectTableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<SportsTable.SportsMonthTable> months;

    public SportsProjectTableAdapter(Context context) {
        this.context = context;
        // The adapter owns this list from the start, so before setMonths is called the counts are
        // zero rather than a NullPointerException.
        months = new ArrayList<SportsTable.SportsMonthTable>();
    }

    public void setMonths(ArrayList<SportsTable.SportsMonthTable> months) {
        // Clearing before addAll replaces the data instead of appending to it. Because the
        // elements are copied in, later edits to the caller's list don't show until setMonths is
        // called again, and a null argument throws from addAll after the old data has already been
        // cleared.
        this.months.clear();
        this.months.addAll(months);
        this.notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View contentView, ViewGroup parent) {
        // A non-null contentView is a recycled row whose holder was set as its tag when it was
        // inflated, so findViewById runs only once per inflated row.
        ChildViewHolder holder = null;
        if (contentView != null)
            holder = (ChildViewHolder) contentView.getTag();
        else {
            contentView = View.inflate(context, R.layout.item_sports_project_history_descript, null);
            holder = new ChildViewHolder();
            holder.goal = (TextView) contentView.findViewById(R.id.item_sports_project_history_descript_goal);
            holder.time = (TextView) contentView.findViewById(R.id.item_sports_project_history_descript_time);
            holder.progressText = (TextView) contentView.findViewById(R.id.item_sports_project_history_descript_progress_text);
            holder.progressBar = (CompletedView) contentView.findViewById(R.id.item_sports_project_history_descript_progress_bar);
            holder.container = (RelativeLayout) contentView.findViewById(R.id.item_sports_project_history_descript_container);
            contentView.setTag(holder);
        }

        final SportsTable.SportsProject project = months.get(groupPosition).list.get(childPosition);
        holder.goal.setText(project.name);
        // A null begin or end string is printed as "null" by the concatenation.
        holder.time.setText(project.begin_time_str + "-" + project.end_time_str);
        holder.progressText.setText(project.complete_rate + "%");
        // state picks the ring: 0 uses default_clickable_color at 0 and 3 uses it at 100, 1 colors
        // by target type unless complete_rate is 0, and 2 colors by target type without that zero
        // check. A state or target type that matches no branch sets nothing, so a recycled row
        // keeps the ring its previous binding left.
        if (project.state == 0) {
            holder.progressBar.setWaiRingColor(context.getResources().getColor(R.color.default_clickable_color));
            holder.progressBar.setProgress(0, 100);
        } else if (project.state == 1) {
            if (project.complete_rate == 0) {
                holder.progressBar.setWaiRingColor(context.getResources().getColor(R.color.default_clickable_color));
                holder.progressBar.setProgress(0, 100);
            } else if (project.target_type == 0) {//里程
                holder.progressBar.setWaiRingColor(context.getResources().getColor(R.color.color_7EC903));
                holder.progressBar.setProgress(project.complete_rate, 100);
            } else if (project.target_type == 1) {//时间
                holder.progressBar.setWaiRingColor(context.getResources().getColor(R.color.color_FF6300));
                holder.progressBar.setProgress(project.complete_rate, 100);
            }
        } else if (project.state == 2) {
            if (project.target_type == 0) {//里程
                holder.progressBar.setWaiRingColor(context.getResources().getColor(R.color.color_7EC903));
                holder.progressBar.setProgress(project.complete_rate, 100);
            } else if (project.target_type == 1) {//时间
                holder.progressBar.setWaiRingColor(context.getResources().getColor(R.color.color_FF6300));
                holder.progressBar.setProgress(project.complete_rate, 100);
            }
        } else if (project.state == 3) {
            // State 3 draws a full ring whatever complete_rate is, while the text still shows the
            // stored rate, for example 40%.
            holder.progressBar.setWaiRingColor(context.getResources().getColor(R.color.default_clickable_color));
            holder.progressBar.setProgress(100, 100);
        }

        // A new listener replaces the last one on every bind and captures the final project, so a
        // recycled row opens the plan it now shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SportsProjectDetailActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only the int id is sent, under the key "DATA", and the detail screen must read
                // it with that key.
                intent.putExtra("DATA", project.id);
                context.startActivity(intent);
            }
        });
        return contentView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return months.get(groupPosition).list.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, not project ids.
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return months.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return months.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View contentView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (contentView != null)
            holder = (GroupViewHolder) contentView.getTag();
        else {
            contentView = View.inflate(context, R.layout.item_sports_project_history, null);
            holder = new GroupViewHolder();
            holder.icon = (ImageView) contentView.findViewById(R.id.item_sports_project_history_icon);
            holder.time = (TextView) contentView.findViewById(R.id.item_sports_project_history_time);
            contentView.setTag(holder);
        }

        holder.time.setText(months.get(groupPosition).month);

        // Both branches set an image, so a recycled group row never keeps another row's arrow.
        if (isExpanded)
            holder.icon.setImageResource(R.drawable.more_up);
        else holder.icon.setImageResource(R.drawable.more_down);

        return contentView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Returning false leaves child clicks to the container listener that getChildView sets.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private static class GroupViewHolder {
        ImageView icon;
        TextView time;
    }

    private static class ChildViewHolder {
        RelativeLayout container;
        TextView goal;
        TextView time;
        TextView progressText;
        CompletedView progressBar;
    }
}
