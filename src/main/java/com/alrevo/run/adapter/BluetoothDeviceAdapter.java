/*
 * Backs a RecyclerView that lists scanned BLE devices, strongest signal first. Each added device
 * triggers a re-sort with signalComparator and a full refresh. Rows show a fixed name, the MAC
 * address and one of five signal icons chosen from RSSI. A row tap is forwarded to the registered
 * OnItemClickListener with its position and device.
 */
package com.alrevo.run.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmerel.icomwellblesdk.model.ICWDevice;
import com.alrevo.run.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 蓝牙设备列表adapter
 */
public class BluetoothDeviceAdapter extends RecyclerView.Adapter {

    /**
     * addDevice and sortDevices keep this list in descending RSSI order. Anyone who edits it
     * through getDevices must call sortDevices to restore the order and refresh.
     */
    private List<ICWDevice> devices = new ArrayList<>();

    public BluetoothDeviceAdapter() {
        Collections.sort(devices, signalComparator);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDevice((BluetoothDeviceViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);

    }

    public BluetoothDeviceViewHolder newViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.layout_blutooth_list_item, parent, false);
        return new BluetoothDeviceViewHolder(v);
    }

    public void bindDevice(BluetoothDeviceViewHolder holder, final int position) {
        final ICWDevice device = devices.get(position);
        // Every row shows the same fixed name, so only the MAC address tells devices apart.
        holder.nameView.setText("微马智能跑鞋");
        holder.idView.setText(device.getMacAddress());
        int rssi = device.getRssi();
        // Thresholds are tested from strongest down and the first match wins. For example, -50
        // fails -41 but passes -53, so it gets icon_iot_xinhao4_icon. Anything below -77 gets
        // icon_iot_xinhao1_icon.
        int icon = 0;
        // 按信号强度选择图标
        if (rssi >= -41) {
            icon = R.drawable.icon_iot_xinhao5_icon;
        } else if (rssi >= -53) {
            icon = R.drawable.icon_iot_xinhao4_icon;
        } else if (rssi >= -63) {
            icon = R.drawable.icon_iot_xinhao3_icon;
        } else if (rssi >= -77) {
            icon = R.drawable.icon_iot_xinhao2_icon;
        } else {
            icon = R.drawable.icon_iot_xinhao1_icon;
        }

        holder.rssiView.setImageResource(icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // position is the value captured at bind time. Each change made through this
                // adapter calls notifyDataSetChanged, so rows are rebound and the value stays
                // current.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, device, v);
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

    public void addDevice(ICWDevice device) {
        this.devices.add(device);
        // Re-sorting after each add keeps the strongest device on top. Collections.sort is stable,
        // so devices with equal RSSI keep their arrival order.
        Collections.sort(devices, signalComparator);
        notifyDataSetChanged();
    }

    /**
     * Restores signal order and refreshes, for example after the list returned by getDevices was
     * edited directly.
     */
    public void sortDevices() {
        Collections.sort(devices, signalComparator);
        notifyDataSetChanged();
    }

    class BluetoothDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView idView;
        ImageView rssiView;

        public BluetoothDeviceViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_device_name);
            idView = (TextView) itemView.findViewById(R.id.tv_device_id);
            rssiView = (ImageView) itemView.findViewById(R.id.iv_device_rssi);
        }
    }

    /**
     * 接口
     */
    private OnItemClickListener<ICWDevice> itemClickListener;

    public void setOnItemClickListener(OnItemClickListener<ICWDevice> listener) {
        itemClickListener = listener;
    }

    public List<ICWDevice> getDevices() {
        return devices;
    }

    /**
     * Orders by RSSI descending using comparisons rather than subtraction, so -45 sorts before
     * -70.
     */
    private Comparator<ICWDevice> signalComparator = new Comparator<ICWDevice>() {

        public int compareSignal(ICWDevice device1, ICWDevice device2) {
            if (device1.getRssi() > device2.getRssi()) {
                return -1;
            } else if (device1.getRssi() < device2.getRssi()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override public int compare(ICWDevice o1, ICWDevice o2) {
            return compareSignal(o1, o2);
        }
    };

}
