/*
 * Bundles three strings, three ints and one double about a chip's last sync so the set can cross
 * Android component boundaries as a Parcelable. The only declared constructor takes a Parcel, so
 * outside this package and its subclasses instances come from CREATOR. The setters then change
 * single fields.
 */
package com.alrevo.run.iot.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IotSyncLastTimeBean implements Parcelable {
    private String last_sync_time;
    private String chip_id;
    private String last_point_time;
    private int app_step;
    private int step_add;
    private int shoe_step;
    private double step_integral;

    protected IotSyncLastTimeBean(Parcel in) {
        // The read order must match writeToParcel exactly: three strings, then three ints, then
        // the double. readString returns null wherever null was written.
        last_sync_time = in.readString();
        chip_id = in.readString();
        last_point_time = in.readString();
        app_step = in.readInt();
        step_add = in.readInt();
        shoe_step = in.readInt();
        step_integral = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings may be null, because writeString records null and readString restores it.
        // The primitives always carry a value, which is zero if never set.
        dest.writeString(last_sync_time);
        dest.writeString(chip_id);
        dest.writeString(last_point_time);
        dest.writeInt(app_step);
        dest.writeInt(step_add);
        dest.writeInt(shoe_step);
        dest.writeDouble(step_integral);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform finds this field by name when unparceling. newArray returns an array of nulls
     * of the given size for typed-array reads.
     */
    public static final Creator<IotSyncLastTimeBean> CREATOR = new Creator<IotSyncLastTimeBean>() {
        @Override
        public IotSyncLastTimeBean createFromParcel(Parcel in) {
            return new IotSyncLastTimeBean(in);
        }

        @Override
        public IotSyncLastTimeBean[] newArray(int size) {
            return new IotSyncLastTimeBean[size];
        }
    };

    public String getLast_sync_time() {
        return last_sync_time;
    }

    public void setLast_sync_time(String last_sync_time) {
        this.last_sync_time = last_sync_time;
    }

    public String getChip_id() {
        return chip_id;
    }

    public void setChip_id(String chip_id) {
        this.chip_id = chip_id;
    }

    public String getLast_point_time() {
        return last_point_time;
    }

    public void setLast_point_time(String last_point_time) {
        this.last_point_time = last_point_time;
    }

    public int getApp_step() {
        return app_step;
    }

    public void setApp_step(int app_step) {
        this.app_step = app_step;
    }

    public int getStep_add() {
        return step_add;
    }

    public void setStep_add(int step_add) {
        this.step_add = step_add;
    }

    public int getShoe_step() {
        return shoe_step;
    }

    public void setShoe_step(int shoe_step) {
        this.shoe_step = shoe_step;
    }

    public double getStep_integral() {
        return step_integral;
    }

    public void setStep_integral(double step_integral) {
        this.step_integral = step_integral;
    }
}
