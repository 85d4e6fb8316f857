/*
 * Shows a list of run flags, each row a description plus an icon chosen by the flag value.
 * addRunFlags appends items and refreshes the whole list; nothing here removes them.
 */
package com.alrevo.run.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.model.RunFlagBean;

import java.util.ArrayList;
import java.util.List;

public class RunFlagAdapter extends RecyclerView.Adapter {
    private List<RunFlagBean> runFlags = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRunFlag((RunFlagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public RunFlagViewHolder newViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The row is inflated with no parent, so this call does not turn the row root's layout_
        // attributes into layout params.
        View v = inflater.inflate(R.layout.layout_run_list, null, false);
        return new RunFlagViewHolder(v);
    }

    public void bindRunFlag(RunFlagViewHolder holder, int position) {
        RunFlagBean data = runFlags.get(position);
        holder.descView.setText(data.getDesc());
        // Only flags 0, 1 and 2 set an icon. Any other value leaves the image untouched, so a
        // recycled row keeps the icon of the item it showed before.
        switch (data.getFlag()) {
            case 2:
                holder.iconView.setImageResource(R.drawable.paobujilu_icon_xunzhang_icon);
                break;
            case 0:
                holder.iconView.setImageResource(R.drawable.paobujilu_icon_paoxie_small_icon);
                break;
            case 1:
                holder.iconView.setImageResource(R.drawable.paobujilu_icon_jiangbei_icon);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return runFlags.size();
    }


    /**
     * Appends without checking for duplicates, so passing the same beans twice lists them twice.
     */
    public void addRunFlags(ArrayList<RunFlagBean> runFlags) {
        this.runFlags.addAll(runFlags);
        notifyDataSetChanged();
    }

    class RunFlagViewHolder extends RecyclerView.ViewHolder {
        TextView descView;
        ImageView iconView;

        public RunFlagViewHolder(View itemView) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.tv_list_name);
            iconView = (ImageView) itemView.findViewById(R.id.iv_list_icon);

        }
    }
}
