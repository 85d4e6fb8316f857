/*
 * Records one kilometre split as its index, pace and duration, with a compact text form.
 */
package com.alrevo.run.model;

public class TrackKiolmeterPoint {
    public int kilo;
    public int pace;
    public int duration;

    public TrackKiolmeterPoint(int kilo, int pace,int duration) {
        this.kilo = kilo;
        this.pace = pace;
        this.duration=duration;
    }

    /**
     * Adds no spaces after the commas. For example, kilo 1, pace 300 and duration 300 give
     * "{kilo:1,pace:300,duration:300}".
     */
    @Override
    public String toString() {
        return "{" +
                "kilo:" + kilo +
                ",pace:" + pace +
                ",duration:" + duration +
                '}';
    }
}
