/*
 * Builds the body for editing a team activity: text fields, string coordinates, times, ids, type
 * and the attached photos. Unlike the downloaded activity, lon and lat here are strings.
 */
package com.alrevo.run.model;

import java.util.ArrayList;

public class TeamActionEdit {
    public int team_activity_id;
    public String title;
    public String address;
    public String lon;
    public String lat;
    public String start_time;
    public String des;
    public String end_time;
    public int team_id;
    public int type;

    public ArrayList<EditActivityPhoto> team_photos;

    /**
     * The parameter order differs from the field order: address, lon, lat, des, start_time,
     * end_time, then the ids, title and type. Most are Strings, so a swap compiles. The photo list
     * is stored as passed, not copied.
     */
    public TeamActionEdit(String address, String lon, String lat, String des, String start_time, String end_time, int team_activity_id, int team_id, String title, int type, ArrayList<EditActivityPhoto> team_photos) {
        this.address = address;
        this.lon = lon;
        this.lat = lat;
        this.des = des;
        this.start_time = start_time;
        this.end_time = end_time;
        this.team_activity_id = team_activity_id;
        this.team_id = team_id;
        this.title = title;
        this.type = type;
        this.team_photos = team_photos;
    }


}
