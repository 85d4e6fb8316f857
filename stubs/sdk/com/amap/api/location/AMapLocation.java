// Stand-in for the Amap location SDK: a position fix. It is an android.location.Location copied from
// the platform fix (GPS provider) plus Amap's error code; there is no address lookup here, so the
// address fields are empty strings.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int GPS_ACCURACY_BAD = 0;
    public static final int GPS_ACCURACY_GOOD = 1;
    public static final int GPS_ACCURACY_UNKNOWN = -1;

    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
    }

    /** A failed fix: no position, only the error. */
    public AMapLocation(int errorCode, String errorInfo) {
        super(LocationManager.GPS_PROVIDER);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return errorCode == 0 ? LOCATION_TYPE_GPS : 0;
    }

    /**
     * Good for a GPS fix, unless the fix says it saw fewer than 4 satellites (the platform's
     * "satellites" extra); unknown for a failed fix.
     */
    public int getGpsAccuracyStatus() {
        if (errorCode != 0) return GPS_ACCURACY_UNKNOWN;
        if (getExtras() != null && getExtras().containsKey("satellites")) {
            return getExtras().getInt("satellites") >= 4 ? GPS_ACCURACY_GOOD : GPS_ACCURACY_BAD;
        }
        return GPS_ACCURACY_GOOD;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getRoad() {
        return "";
    }

    public String getPoiName() {
        return "";
    }

    public String getAddress() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getAdCode() {
        return "";
    }

    public String toStr(int level) {
        return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#provider=" + getProvider()
                + "#accuracy=" + getAccuracy() + "#speed=" + getSpeed() + "#time=" + getTime()
                + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo;
    }

    @Override
    public String toString() {
        return toStr(1);
    }
}
