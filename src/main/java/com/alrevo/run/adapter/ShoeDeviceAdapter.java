/*
 * Lists the user's shoe devices with chip name, mileage and a connection label; only the row at
 * selectedPosition shows its device's real status. Binding any other row writes status 4112 into
 * that row's device. As a result, moving the selection through setSelectedPosition resets the
 * previous device once it is rebound. Row taps go to the OnItemClickListener. Taps on the label
 * reach OnDeviceStatusClickListener only while the device status is 4112.
 */
package com.alrevo.run.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.iot.model.WMBleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 鞋子adapter
 */
public class ShoeDeviceAdapter extends RecyclerView.Adapter {
    private List<WMBleDevice> devices = new ArrayList<>();
    /**
     * -1 matches no row, so until a selection is set every row shows 未连接 and has its status reset
     * to 4112.
     */
    private int selectedPosition = -1;

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDevice((ShoeDeviceViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public ShoeDeviceViewHolder newViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.layout_mineshoes_list_item, parent, false);
        return new ShoeDeviceViewHolder(v);
    }

    public void bindDevice(final ShoeDeviceViewHolder holder, final int position) {
        final WMBleDevice device = devices.get(position);
        holder.chipNameView.setText(device.getChip_name());
        holder.mileageView.setText("使用里程" + device.getMileage() + "公里");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (deviceClickListener != null) {
                    deviceClickListener.onItemClick(position, device, v);
                }
            }
        });
        // State 2 only switches the row to the disabled background; the label and both click
        // handlers behave the same as for other states.
        if (device.getState() == 2) {
            holder.itemView.setBackgroundResource(R.drawable.bg_ble_device_disable);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_ble_search_item);
        }

        if (position != selectedPosition) {
            holder.statusView.setBackgroundResource(R.drawable.bg_ble_not_connect);
            holder.statusView.setText("未连接");
            holder.statusView.setTextColor(Color.parseColor("#999999"));
            // This changes the WMBleDevice object itself, not just the view. Later reads of
            // getStatus on this device, including the label click check below, therefore see 4112.
            device.setStatus(4112);

        } else {
            // Statuses other than 4112, 4113 and 4114 leave statusView untouched, so it keeps
            // whatever a recycled row showed before.
            switch (device.getStatus()) {
                case 4112:
                    holder.statusView.setBackgroundResource(R.drawable.bg_ble_not_connect);
                    holder.statusView.setText("未连接");
                    holder.statusView.setTextColor(Color.parseColor("#999999"));
                    break;
                case 4113:
                    holder.statusView.setBackground(null);
                    holder.statusView.setText("连接中");
                    holder.statusView.setTextColor(Color.parseColor("#FF6300"));

                    break;
                case 4114:
                    holder.statusView.setBackground(null);
                    holder.statusView.setText("已连接");
                    holder.statusView.setTextColor(Color.parseColor("#7EC903"));
                    break;
            }
        }
        holder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The status is read at tap time. A selected device whose status is 4113 or 4114
                // when tapped does not trigger the callback.
                if (statusClickListener != null && device.getStatus() == 4112) {
                    statusClickListener.onClick(device, position);
                }
            }
        });
    }

    @Override public int getItemCount() {
        return devices.size();
    }

    public void clearDevices() {
        this.devices.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends and refreshes without touching selectedPosition, which still points at the same
     * index after a clear and reload.
     */
    public void addDevices(List<WMBleDevice> devices) {
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    class ShoeDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView chipNameView;
        TextView mileageView;
        TextView statusView;

        public ShoeDeviceViewHolder(View itemView) {
            super(itemView);
            chipNameView = (TextView) itemView.findViewById(R.id.tv_device_name);
            mileageView = (TextView) itemView.findViewById(R.id.tv_device_id);
            statusView = (TextView) itemView.findViewById(R.id.tv_device_status);
        }
    }

    /**
     * 接口
     */
    private OnItemClickListener<WMBleDevice> deviceClickListener;

    public void setOnDeviceClickListener(OnItemClickListener<WMBleDevice> listener) {
        this.deviceClickListener = listener;
    }

    /**
     * Rebinding every row applies the new selection and resets each unselected device's status to
     * 4112.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * 连接状态
     */
    private OnDeviceStatusClickListener statusClickListener;

    public void setOnStatusClickListener(OnDeviceStatusClickListener listener) {
        this.statusClickListener = listener;
    }

    public interface OnDeviceStatusClickListener {
        void onClick(WMBleDevice device, int position);
    }
}
