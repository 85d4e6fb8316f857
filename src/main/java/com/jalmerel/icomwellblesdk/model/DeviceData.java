package com.jalmerel.icomwellblesdk.model;

/**
 * One 3-axis sample read from the shoe.
 */
public class DeviceData {
    private int x;
    private int y;
    private int z;

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setZ(int z) {
        this.z = z;
    }
}
