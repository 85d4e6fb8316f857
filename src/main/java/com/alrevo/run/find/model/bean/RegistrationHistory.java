/*
 * One entry of a sign-in log, giving the points, gift bag flag, month flag, state and day and
 * month values.
 */
package com.alrevo.run.find.model.bean;

public class RegistrationHistory{

    /**
     * is_giftbag : 0
     * is_month : 0
     * integral : 1
     * time_day : 0
     * state : 0
     * time_month : 0
     */

    public int integral = 0;
    /**
     * The only constructor assigns every field, so these defaults are always replaced when it
     * runs.
     */
    public int is_giftbag = 0;
    public int is_month = 1;
    public int state = 0;
    /**
     * time_day is a String while time_month is an int.
     */
    public String time_day = "0";
    public int time_month = 0;

    public RegistrationHistory(int integral, int is_giftbag, int is_month, int state, String time_day, int time_month) {
        this.integral = integral;
        this.is_giftbag = is_giftbag;
        this.is_month = is_month;
        this.state = state;
        this.time_day = time_day;
        this.time_month = time_month;
    }
}
