// Stand-in for the Amap search SDK: the address a reverse geocode finds.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress, cityCode, township;

    public RegeocodeAddress(String formatAddress, String cityCode, String township) {
        this.formatAddress = formatAddress;
        this.cityCode = cityCode;
        this.township = township;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getTownship() {
        return township;
    }
}
