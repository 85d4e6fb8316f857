/*
 * Reports a completed track event: duration, timestamp, overspeed flag, distance, coordinates,
 * item and activity names, medal image and a numeric value. It is Serializable so it can be passed
 * whole. toString builds a JSON-like text with unquoted keys and single-quoted strings.
 */
package com.alrevo.run.model;

import java.io.Serializable;

public class TrackEventComplete implements Serializable {
    public int id;
    public int duration;
    public Long timestamp;
    public int is_overspeed;
    public int distance;
    public Double longitude;
    public Double latitude;
    public int item_id;
    public String item_name;
    public String medalImage;
    public String activity_name;
    public Double num;

    /**
     * Timestamp, coordinates and num are boxed, so they may be null; toString then prints them as
     * null.
     */
    public TrackEventComplete(int id, int duration, Long timestamp, int is_overspeed, int distance, Double longitude, Double latitude, int item_id, String item_name, String medalImage, String activity_name, Double num) {
        this.id = id;
        this.duration = duration;
        this.timestamp = timestamp;
        this.is_overspeed = is_overspeed;
        this.distance = distance;
        this.longitude = longitude;
        this.latitude = latitude;
        this.item_id = item_id;
        this.item_name = item_name;
        this.medalImage = medalImage;
        this.activity_name = activity_name;
        this.num = num;
    }

    /**
     * For example, id 5 and duration 600, with every other field at 0 or null, gives "{id:5,
     * duration:600, timestamp:null, is_overspeed:0, distance:0, longitude:null, latitude:null,
     * item_id:0, item_name:'null', medalImage:'null', activity_name:'null', num:null}".
     */
    @Override
    public String toString() {
        return "{" +
                "id:" + id +
                ", duration:" + duration +
                ", timestamp:" + timestamp +
                ", is_overspeed:" + is_overspeed +
                ", distance:" + distance +
                ", longitude:" + longitude +
                ", latitude:" + latitude +
                ", item_id:" + item_id +
                ", item_name:'" + item_name + '\'' +
                ", medalImage:'" + medalImage + '\'' +
                ", activity_name:'" + activity_name + '\'' +
                ", num:" + num +
                '}';
    }
}
