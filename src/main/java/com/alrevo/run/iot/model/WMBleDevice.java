/*
 * Holds eleven values (two names, an image string, a step count, a chip id, two light ints, a
 * connection flag, mileage and two int codes) and parcels them so Android components can pass them
 * along. Both constructors run the field initializers first, so status starts at 4112. The Parcel
 * constructor then overwrites every field in the order writeToParcel wrote them.
 */
package com.alrevo.run.iot.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WMBleDevice implements Parcelable {
    private String name;
    private String image;
    private int step;
    private String chip_id;
    private String chip_name;
    private int run_light;
    private int switch_light;
    private boolean isConnect;
    private double mileage;
    /**
     * The 4112 default survives only in objects built with the no-argument constructor. A parceled
     * copy carries whatever status was written.
     */
    private int status = 4112;
    private int state;

    /**
     * Leaves strings null, other numbers zero and isConnect false until the setters fill them.
     */
    public WMBleDevice() {
    }

    protected WMBleDevice(Parcel in) {
        name = in.readString();
        image = in.readString();
        step = in.readInt();
        chip_id = in.readString();
        chip_name = in.readString();
        run_light = in.readInt();
        switch_light = in.readInt();
        // isConnect is stored as one byte, and any nonzero byte reads back as true. Its position
        // between switch_light and mileage must match writeToParcel.
        isConnect = in.readByte() != 0;
        mileage = in.readDouble();
        status = in.readInt();
        state = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(image);
        dest.writeInt(step);
        dest.writeString(chip_id);
        dest.writeString(chip_name);
        dest.writeInt(run_light);
        dest.writeInt(switch_light);
        dest.writeByte((byte) (isConnect ? 1 : 0));
        dest.writeDouble(mileage);
        dest.writeInt(status);
        dest.writeInt(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WMBleDevice> CREATOR = new Creator<WMBleDevice>() {
        @Override
        public WMBleDevice createFromParcel(Parcel in) {
            return new WMBleDevice(in);
        }

        @Override
        public WMBleDevice[] newArray(int size) {
            return new WMBleDevice[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getChip_id() {
        return chip_id;
    }

    public void setChip_id(String chip_id) {
        this.chip_id = chip_id;
    }

    public String getChip_name() {
        return chip_name;
    }

    public void setChip_name(String chip_name) {
        this.chip_name = chip_name;
    }

    public int getRun_light() {
        return run_light;
    }

    public void setRun_light(int run_light) {
        this.run_light = run_light;
    }

    public int getSwitch_light() {
        return switch_light;
    }

    public void setSwitch_light(int switch_light) {
        this.switch_light = switch_light;
    }

    /**
     * The getter and setter are named isConnect and setConnect, while the field itself keeps the
     * is prefix.
     */
    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
