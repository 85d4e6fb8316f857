/*
 * Holds one downloaded team activity: title, image, time strings, place with numeric coordinates,
 * description, sign-up window and limit, state and audit codes, counts and whether the user has
 * applied. It is Serializable so an activity can be passed whole between components.
 */
package com.alrevo.run.model;

import java.io.Serializable;

public class TeamActionDownload implements Serializable {
    public int type;
    public int team_activity_id;
    public String title;
    public String image;
    public String start_time;
    public String end_time;
    public String address;
    public double lon;
    public double lat;
    public String des;
    public int created_user_id;
    public int is_delete;
    public String activity_time;
    public String updated_at;
    public int activity_type_id;
    public String activity_type_name;
    public int audit_status;
    public String signup_end_time;
    public String signup_start_time;
    public int limit_num;
    public int activity_state;
    public int team_id;
    public int applyCount;
    public int signup_cout;
    public boolean is_apply;

}
