/*
 * Holds one point of a team run: a free-text address and place name, latitude and longitude as
 * doubles, province, city and district ids, and an optional city string. Values are set only by
 * the constructors and exposed through getters, since there are no setters.
 */
package com.alrevo.run.team.model.event;

/**
 * 组队跑步时传递数据
 */
public class RunPointMessage {
    private String address;
    private String place;
    private double lat;
    private double lon;

    private String provinceId;
    private String cityId;
    private String districtId;
    private String mCity;



    /**
     * Leaves mCity unset, so getCity() returns null for objects built this way.
     */
    public RunPointMessage(String address, String place, double lat, double lon, String provinceId, String cityId, String districtId) {
        this.address = address;
        this.place = place;
        this.lat = lat;
        this.lon = lon;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.districtId = districtId;
    }

    /**
     * Same as the seven-argument constructor, but also stores the city string that getCity()
     * returns.
     */
    public RunPointMessage(String address, String place, double lat, double lon, String provinceId, String cityId, String districtId, String city) {
        this.address = address;
        this.place = place;
        this.lat = lat;
        this.lon = lon;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.districtId = districtId;
        mCity = city;
    }

    public String getAddress() {
        return address;
    }

    public String getPlace() {
        return place;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getCity() {
        return mCity;
    }

    @Override
    public String toString() {
        // mCity is not included, so two messages that differ only in city print the same text.
        return "RunPointMessage{" +
                "address='" + address + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", provinceId='" + provinceId + '\'' +
                ", cityId='" + cityId + '\'' +
                ", districtId='" + districtId + '\'' +
                ", place='" + place + '\'' +
                '}';
    }
}
