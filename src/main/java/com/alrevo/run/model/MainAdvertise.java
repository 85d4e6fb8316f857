/*
 * Describes one advertisement or banner: its image and thumbnail, target url, redirect and display
 * type, active time window, sharing flag and an extra integer parameter. It is Serializable so it
 * can be passed whole between components. equals and hashCode both work from the toString text, so
 * every field takes part in equality and the two stay consistent with each other.
 */
package com.alrevo.run.model;

import java.io.Serializable;

public class MainAdvertise implements Serializable {
    public Integer id = 0;
    public String title = "";
    public String image = "";
    public String url = "";
    public Integer type = 0;
    public String redirect_type = "";
    public String start_time = "";
    public String end_time = "";
    public String show_type = "";
    public Boolean is_share = false;
    public String image_thumb = "";
    public String content = "";
    public Integer param_int = 0;

    /**
     * Leaves every field at its declared default: 0, the empty string or false, not null.
     */
    public MainAdvertise() {
    }

    /**
     * Sets all thirteen fields in declaration order. Arguments may be null, which replaces the
     * non-null defaults.
     */
    public MainAdvertise(Integer id, String title, String image, String url, Integer type, String redirect_type,
                         String start_time, String end_time, String show_type, Boolean is_share, String image_thumb, String content, Integer param_int) {

        this.id = id;
        this.title = title;
        this.image = image;
        this.url = url;
        this.type = type;
        this.redirect_type = redirect_type;
        this.start_time = start_time;
        this.end_time = end_time;
        this.show_type = show_type;
        this.is_share = is_share;
        this.image_thumb = image_thumb;
        this.content = content;
        this.param_int = param_int;

    }


    /**
     * Lists every field, so this text works as the identity used by equals and hashCode. A field
     * added to the class but left out here would not affect equality.
     */
    @Override
    public String toString() {
        return "MainAdvertise{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", url='" + url + '\'' +
                ", type=" + type +
                ", redirect_type='" + redirect_type + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", show_type='" + show_type + '\'' +
                ", is_share=" + is_share +
                ", image_thumb='" + image_thumb + '\'' +
                ", content='" + content + '\'' +
                ", param_int=" + param_int +
                '}';
    }

    /**
     * Two ads are equal when their toString texts match. For example, ads that differ only in
     * content print differently and so are unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // A subclass instance also passes this check, and is equal when its toString text matches.
        if (obj instanceof MainAdvertise) {
            if (((MainAdvertise) obj).toString().equals(toString())) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Derived from the same toString text that equals compares, so equal ads share a hash code.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
