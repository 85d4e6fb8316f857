/*
 * Serializable holder for one discovery activity entry. No field has an initializer, so numbers
 * start at 0, booleans at false and strings at null until something assigns them.
 */
package com.alrevo.run.find.model.bean;

import java.io.Serializable;

/**
 * Each field is a primitive or a String, so default Java serialization covers the whole object.
 */
public class DiscoveryAction implements Serializable{
    public int id;
    public String name;
    public String redirect_type;
    public String event_url;
    public int sort_num;
    public String publicityImage;
    public String cover_item;
    public String created_at;
    public String start_time;
    public String end_time;
    public String abstract_content;
    public String online_time;
    public String activity_address;
    public int activityState;
    public int activityType;
    public boolean is_join;
    public int competitionType;
    public boolean is_new;
    public int member_count;
    public boolean is_overdue;
    public String title;
    public String cover_origin;
    public int signCount;
    public String signDay;
}
