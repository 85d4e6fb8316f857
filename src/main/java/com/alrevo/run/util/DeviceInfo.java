/*
 * Exposes the device's OS release string, model and brand from android.os.Build as static getters.
 */
package com.alrevo.run.util;

public class DeviceInfo {
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    public static String getModel() {
        return android.os.Build.MODEL;
    }
    public static String getBrand() {
        return android.os.Build.BRAND;
    }
}
