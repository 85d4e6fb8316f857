/*
 * Callers load the two lists with queryUnfinished and queryFinished and pass them to setPlans,
 * which replaces the rows and redraws. Each row is a single TextView showing a plan's dates and
 * target, and clicks go to the optional listener with the row view.
 */
package com.alrevo.run.sportplan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrevo.run.model.SportBean;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** The user's plans from SportDatabase, in-progress ones (isFinish 2) first; a row's tag is its plan. */
public class SportPlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnRecyclerClickListener {
        void onRecylerClick(View view);
    }

    private final Context context;
    private final List<SportBean> plans = new ArrayList<>();
    private OnRecyclerClickListener listener;

    public SportPlanAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnRecyclerClickListener listener) {
        this.listener = listener;
    }

    public List<SportBean> queryUnfinished(Context context, String userId) {
        return query(context, userId, true);
    }

    public List<SportBean> queryFinished(Context context, String userId) {
        return query(context, userId, false);
    }

    private List<SportBean> query(Context context, String userId, boolean inProgress) {
        try {
            // Opens the file userId + ".db" and matches userId through a SelectArg, so the value
            // is bound as a parameter and not pasted into the SQL.
            Where<SportBean, ?> where = SportDatabase.open(context, userId + ".db").getHelper().getDao(SportBean.class)
                    .queryBuilder().where().eq("userId", new SelectArg(userId)).and();
            // queryUnfinished passes true and selects isFinish equal to 2, while queryFinished
            // selects every other value.
            return (inProgress ? where.eq("isFinish", new SelectArg(2)) : where.ne("isFinish", new SelectArg(2))).query();
        } catch (SQLException e) {
            // A query error is printed and returns an empty list, so setPlans simply shows fewer
            // rows.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void setPlans(List<SportBean> unfinished, List<SportBean> finished) {
        plans.clear();
        plans.addAll(unfinished);
        plans.addAll(finished);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of simple_list_item_1 is a TextView, which the cast in onBindViewHolder relies
        // on.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For start A, end B and target 100, targetType 1 gives "A ~ B  100km", and targetType 2
        // ends in "100h".
        SportBean plan = plans.get(position);
        ((TextView) holder.itemView).setText(plan.getStartTime() + " ~ " + plan.getEndTime() + "  " + plan.getTarget() + (plan.isTargetType() % 2 == 1 ? "km" : "h"));
        holder.itemView.setTag(plan);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing.
                if (listener != null) {
                    listener.onRecylerClick(v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }
}
