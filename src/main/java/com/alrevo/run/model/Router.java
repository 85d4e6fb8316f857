package com.alrevo.run.model;

/**
 * Settings the server hands the app (links, switches and the run filter limits), kept in
 * PreferenceManager.router. The values below apply until the server sends others.
 */
public class Router {
    // 1 opens the run tab first
    private int root_view_run = 0;
    private String mall_url = "";
    // 1 shows the shoe device features
    private int android_device_open = 0;
    private String app_share_icon = "";
    private int can_score = 0;
    // fixes in a row at max_speed or faster that make one overspeed stretch; stretches that mark a
    // re-sent run overspeed (at 0 every run would be)
    private int continue_overspeed = 5;
    private int continue_overspeed_time = 1;
    // seconds per km; a kilometre this fast or faster counts as overspeed
    private int max_pace = 0;
    // m/s; the GPS filter allows at most this per second
    private float max_speed = 8f;
    // m/s; slower GPS rows are dropped
    private float min_speed = 0f;
    private int run_nogps_optimize = 0;
    private int run_point_filter = 0;
    private String run_shoe_buy_url = "";
    private int run_shoe_signal_strength = 0;
    private String signkey = "";
    private String ximalaya = "";

    public int getRoot_view_run() {
        return root_view_run;
    }

    public String getMall_url() {
        return mall_url;
    }

    public int getAndroid_device_open() {
        return android_device_open;
    }

    public String getApp_share_icon() {
        return app_share_icon;
    }

    public int getCan_score() {
        return can_score;
    }

    public int getContinue_overspeed() {
        return continue_overspeed;
    }

    public int getContinue_overspeed_time() {
        return continue_overspeed_time;
    }

    public int getMax_pace() {
        return max_pace;
    }

    public float getMax_speed() {
        return max_speed;
    }

    public float getMin_speed() {
        return min_speed;
    }

    public int getRun_nogps_optimize() {
        return run_nogps_optimize;
    }

    public int getRun_point_filter() {
        return run_point_filter;
    }

    public String getRun_shoe_buy_url() {
        return run_shoe_buy_url;
    }

    public int getRun_shoe_signal_strength() {
        return run_shoe_signal_strength;
    }

    public String getSignkey() {
        return signkey;
    }

    public String getXimalaya() {
        return ximalaya;
    }
}
