/*
 * Pairs a full-size image reference with its thumbnail for one activity photo.
 */
package com.alrevo.run.model;

public class ActivityPhoto {
    public String image;
    public String thumbnail;

    public ActivityPhoto(String image, String thumbnail) {
        this.image = image;
        this.thumbnail = thumbnail;
    }
}
