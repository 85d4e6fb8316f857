/*
 * Holds two ints, two strings and two flags as a Parcelable so they can be handed between Android
 * components. The Parcel constructor and writeToParcel are the only methods that move all six
 * fields, and they share one fixed order.
 */
package com.alrevo.run.iot.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IotVersionBean implements Parcelable {

    protected IotVersionBean(Parcel in) {
        version = in.readInt();
        build = in.readInt();
        url = in.readString();
        dsc = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false. When reading, any nonzero
        // byte counts as true.
        is_disable = in.readByte() != 0;
        is_force = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeInt(build);
        dest.writeString(url);
        dest.writeString(dsc);
        dest.writeByte((byte) (is_disable ? 1 : 0));
        dest.writeByte((byte) (is_force ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IotVersionBean> CREATOR = new Creator<IotVersionBean>() {
        @Override
        public IotVersionBean createFromParcel(Parcel in) {
            return new IotVersionBean(in);
        }

        @Override
        public IotVersionBean[] newArray(int size) {
            return new IotVersionBean[size];
        }
    };

    /**
     * These fields are declared after the constructor that assigns them, which Java allows because
     * instance fields are visible throughout the class body.
     */
    private int version;
    private int build;
    private String url;
    private String dsc;
    private boolean is_disable;
    private boolean is_force;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getBuild() {
        return build;
    }

    public void setBuild(int build) {
        this.build = build;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The accessor pair named Des reads and writes the dsc field.
     */
    public String getDes() {
        return dsc;
    }

    public void setDes(String dsc) {
        this.dsc = dsc;
    }

    public boolean isIs_disable() {
        return is_disable;
    }

    public void setIs_disable(boolean is_disable) {
        this.is_disable = is_disable;
    }

    public boolean isIs_force() {
        return is_force;
    }

    public void setIs_force(boolean is_force) {
        this.is_force = is_force;
    }
}
