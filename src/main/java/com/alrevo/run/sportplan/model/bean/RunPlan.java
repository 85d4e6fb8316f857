/*
 * Holds one plan's time range, points and target settings as public fields, which the single
 * constructor fills once. Nothing is checked or converted, so null strings and any int values,
 * negative ones included, are stored as given.
 */
package com.alrevo.run.sportplan.model.bean;

public class RunPlan {
    public String begin_time;
    public String end_time;
    public int integral;
    public int target_mil;
    public int target_per_mil;
    public int target_time;
    public int target_type;

    public RunPlan(String begin_time, String end_time, int integral, int target_mil, int target_per_mil, int target_time, int target_type) {
        this.begin_time = begin_time;
        this.end_time = end_time;
        this.integral = integral;
        this.target_mil = target_mil;
        this.target_per_mil = target_per_mil;
        this.target_time = target_time;
        this.target_type = target_type;
    }
}
