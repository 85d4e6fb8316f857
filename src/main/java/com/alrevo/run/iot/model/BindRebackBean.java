/*
 * Holds a chip_id string and an int chip_status as a Parcelable so they can pass between Android
 * components. The Parcel constructor reads them in the same order writeToParcel writes them, and
 * CREATOR is the hook the platform calls to rebuild an instance.
 */
package com.alrevo.run.iot.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BindRebackBean implements Parcelable {
    private String chip_id;
    private int chip_status;

    /**
     * This is the only declared constructor, so code outside this package and its subclasses gets
     * instances through CREATOR, not with new.
     */
    protected BindRebackBean(Parcel in) {
        chip_id = in.readString();
        chip_status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chip_id);
        dest.writeInt(chip_status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BindRebackBean> CREATOR = new Creator<BindRebackBean>() {
        @Override
        public BindRebackBean createFromParcel(Parcel in) {
            return new BindRebackBean(in);
        }

        @Override
        public BindRebackBean[] newArray(int size) {
            return new BindRebackBean[size];
        }
    };

    public String getChip_id() {
        return chip_id;
    }

    public void setChip_id(String chip_id) {
        this.chip_id = chip_id;
    }

    public int getChip_status() {
        return chip_status;
    }

    public void setChip_status(int chip_status) {
        this.chip_status = chip_status;
    }
}
