package com.alrevo.run.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One team event as activity/v2/getactivitydetail returns it: the event, its photos, the sign-up
 * fields it asks for and whether the viewer signed up / checked in. Passed between screens as the
 * "action_detail" extra.
 */
public class TeamActionDetail implements Serializable {
    public int id;
    public int team_activity_id;
    public int team_id;
    public int type;
    public String title;
    public String des;
    public String image;
    public String cover_image;
    public String address;
    public double lon;
    public double lat;
    public int province_id;
    public int city_id;
    public int district_id;
    public String start_time;
    public String end_time;
    public long startTime;
    public long endTime;
    public long signupEndTime;
    public int activity_type_id;
    public String activity_type_name;
    public int activity_state;
    public int signup_cout;
    public boolean is_apply;
    public boolean is_sign;
    public String share_url;
    public ArrayList<String> avatars;
    public ArrayList<TeamActionDetailPhoto> team_photos;
    public ArrayList<SignUpInfo> signUpInfos;

    public static class TeamActionDetailPhoto implements Serializable {
        public int team_photo_id;
        public String image;
        public String imagev2;
        public String thumbnail;
    }

    /** One sign-up field of the event (state 1 = asked for) and the value a member gave for it. */
    public static class SignUpInfo implements Serializable {
        public int input_type;
        public String signUp_name;
        public String signUp_value;
        public int state;
    }
}
