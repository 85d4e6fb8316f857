/*
 * Shows a row of colour swatches for a watermark picker; the swatch at selectedPosition carries
 * the bg_runshare overlay. Binding sets each swatch's background from a resource id in colors and
 * remembers the selected swatch view. Tapping another swatch moves the overlay directly between
 * views without rebinding, then reports the new position to OnColorSelectedListener.
 */
package com.alrevo.run.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrevo.run.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 水印adapter
 */
public class WaterMarkAdapter extends RecyclerView.Adapter {

    /**
     * Starts at 0, so the first swatch is highlighted before any tap; setColors does not reset it.
     */
    private int selectedPosition = 0;
    /**
     * The view that last received the overlay, kept so its overlay can be removed directly on the
     * next selection.
     */
    private ImageView selectedView = null;
    private List<Integer> colors = new ArrayList<>();
    private Context context;

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((WaterMarkViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public WaterMarkAdapter(Context context) {
        this.context = context;
    }

    public void setColors(List<Integer> data) {
        colors.clear();
        colors.addAll(data);
        notifyDataSetChanged();
    }

    public WaterMarkViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View root = View.inflate(context, R.layout.item_water_mark, null);
        return new WaterMarkViewHolder(root);
    }

    public void bindColor(final WaterMarkViewHolder holder, final int position) {
        if (position == selectedPosition) {
            holder.colorView.setImageResource(R.drawable.bg_runshare);
            selectedView = holder.colorView;
        } else {
            holder.colorView.setImageResource(0);

        }
        // colors holds resource ids passed to setBackgroundResource, not ARGB values.
        holder.colorView.setBackgroundResource(colors.get(position));
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                if (selectedPosition == position) return;

                // With no listener set, a tap changes nothing: neither the overlay nor
                // selectedPosition moves.
                if (selectionListener != null) {
                    if (selectedView != null) {
                        selectedView.setImageResource(0);
                    }
                    holder.colorView.setImageResource(R.drawable.bg_runshare);
                    selectionListener.onColorSelected(position);
                    selectedView = holder.colorView;
                    selectedPosition = position;
                }
            }
        });
    }

    @Override public int getItemCount() {
        return colors.size();
    }

    class WaterMarkViewHolder extends RecyclerView.ViewHolder {

        ImageView colorView;

        public WaterMarkViewHolder(View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.item_water_mark);
        }
    }

    private OnColorSelectedListener selectionListener;

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.selectionListener = listener;
    }

    public interface OnColorSelectedListener {
        public void onColorSelected(int position);
    }
}
