// Stand-in for the Amap location SDK: a position fix. It is an android.location.Location copied from
// the platform fix (GPS provider) plus Amap's error code and the address AMapLocationClient looked up
// for it (empty strings when none was looked up or the lookup failed; there is no POI name).
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;

public class AMapLocation extends Location {
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int GPS_ACCURACY_BAD = 0;
    public static final int GPS_ACCURACY_GOOD = 1;
    public static final int GPS_ACCURACY_UNKNOWN = -1;

    private final int errorCode;
    private final String errorInfo;
    /** The map web API's addressComponent and formatted_address for this fix. */
    private JSONObject address = new JSONObject();
    private String formattedAddress = "";

    public AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
        errorInfo = "success";
    }

    /** A fix with the regeocode object the map web API answered for it. */
    AMapLocation(Location fix, JSONObject regeocode) {
        this(fix);
        address = regeocode.optJSONObject("addressComponent");
        formattedAddress = regeocode.optString("formatted_address");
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
        return address.optString("province");
    }

    public String getCity() {
        return address.optString("city");
    }

    public String getDistrict() {
        return address.optString("district");
    }

    public String getRoad() {
        return address.optJSONObject("streetNumber") == null ? "" : address.optJSONObject("streetNumber").optString("street");
    }

    public String getPoiName() {
        return "";
    }

    public String getAddress() {
        return formattedAddress;
    }

    public String getCityCode() {
        return address.optString("citycode");
    }

    public String getAdCode() {
        return address.optString("adcode");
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
