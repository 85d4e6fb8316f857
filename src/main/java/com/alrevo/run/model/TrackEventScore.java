/*
 * Reports a track event score with id, duration, timestamp and an overspeed flag. It is
 * Serializable, and toString gives the same JSON-like key:value text as the completed event.
 */
package com.alrevo.run.model;

import java.io.Serializable;

public class TrackEventScore implements Serializable {
    public int id;
    public int duration;
    public Long timestamp;
    public int is_overspeed;

    public TrackEventScore(int id, int duration, Long timestamp, int is_overspeed) {
        this.id = id;
        this.duration = duration;
        this.timestamp = timestamp;
        this.is_overspeed = is_overspeed;
    }

    /**
     * For example, id 3, duration 120, timestamp 1000 and flag 0 give "{id:3, duration:120,
     * timestamp:1000, is_overspeed:0}".
     */
    @Override
    public String toString() {
        return "{" +
                "id:" + id +
                ", duration:" + duration +
                ", timestamp:" + timestamp +
                ", is_overspeed:" + is_overspeed +
                '}';
    }
}
