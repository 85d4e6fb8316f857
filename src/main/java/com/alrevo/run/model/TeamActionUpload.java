/*
 * Holds one team activity for upload in public fields: team id, title, address, longitude and
 * latitude as strings, start and end times, a description, an int type and a list of
 * ActivityPhoto.
 */
package com.alrevo.run.model;

import java.util.ArrayList;

public class TeamActionUpload {
    public int team_id;
    public String title;
    public String address;
    public String lon;
    public String lat;
    public String start_time;
    public String end_time;
    public String des;
    public int type;
    public ArrayList<ActivityPhoto> team_photos;

    /**
     * The photos argument is stored as the same list reference in team_photos, so later changes to
     * the caller's list show here.
     */
    public TeamActionUpload(int team_id, String title, String address, String lon, String lat, String start_time, String end_time, String des, int type, ArrayList<ActivityPhoto> photos) {
        this.team_id = team_id;
        this.title = title;
        this.address = address;
        this.lon = lon;
        this.lat = lat;
        this.start_time = start_time;
        this.end_time = end_time;
        this.des = des;
        this.type = type;
        this.team_photos = photos;
    }
}
