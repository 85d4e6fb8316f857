/*
 * A mutable value object holding a device's name, MAC address string and signal strength, filled
 * through setters and carried between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor move the fields in one fixed order: name, macAddress, rssi. CREATOR rebuilds
 * instances through that constructor, so the write side and the read side must change together.
 */
package com.jalmerel.icomwellblesdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ICWDevice implements Parcelable {
    private String name;
    private String macAddress;
    /**
     * Stays 0 until setRssi is called, and no range is enforced.
     */
    private int rssi;

    public ICWDevice() {
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public String toString() {
        return "ICWDevice{" +
                "name='" + name + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", rssi=" + rssi +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel reads are positional, so this must read in exactly the order writeToParcel wrote.
     * Swapping the two readString calls here alone would silently exchange name and macAddress.
     */
    protected ICWDevice(Parcel in) {
        name = in.readString();
        macAddress = in.readString();
        rssi = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(macAddress);
        dest.writeInt(rssi);
    }

    /**
     * Android looks up a public static field named exactly CREATOR when unparcelling. newArray
     * only allocates an array of nulls.
     */
    public static final Parcelable.Creator<ICWDevice> CREATOR = new Parcelable.Creator<ICWDevice>() {
        @Override
        public ICWDevice createFromParcel(Parcel in) {
            return new ICWDevice(in);
        }

        @Override
        public ICWDevice[] newArray(int size) {
            return new ICWDevice[size];
        }
    };
}
