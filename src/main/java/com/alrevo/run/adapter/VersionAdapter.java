/*
 * setData fills the list and the framework binds it. The listener may be set before or after,
 * because each tap reads the field at that moment; with a null listener a tap does nothing.
 */
package com.alrevo.run.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrevo.run.iot.model.IotShoesType;

import java.util.ArrayList;
import java.util.List;

/**
 * The shoe types the server offers, one row each; a tap on a row goes to the item click listener.
 */
public class VersionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<IotShoesType> types = new ArrayList<>();
    private OnItemClickListener<IotShoesType> listener;

    public void setOnItemClickListener(OnItemClickListener<IotShoesType> listener) {
        this.listener = listener;
    }

    public void setData(List<IotShoesType> data) {
        types.clear();
        // A null list just clears the rows.
        if (data != null) types.addAll(data);
        notifyDataSetChanged();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use the platform's one-line list item layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RecyclerView.ViewHolder(v) { };
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final IotShoesType type = types.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The position comes from the holder at tap time, so it follows moves, while the
                // type is the one captured at bind.
                if (listener != null) listener.onItemClick(holder.getAdapterPosition(), type, v);
            }
        });
    }

    @Override public int getItemCount() {
        return types.size();
    }
}
