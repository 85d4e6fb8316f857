package com.alrevo.run.model;

/**
 * Server switches and limits from /wm-run-web/open/getRouter, kept in PreferenceManager ("get_router").
 */
public class Router {
    private int android_device_open;
    private String app_share_icon;
    private int can_score;
    private int continue_overspeed;
    private int continue_overspeed_time;
    private int max_pace;
    private float max_speed;
    private float min_speed;
    private int root_view_run;
    private int run_nogps_optimize;
    private int run_point_filter;
    private String run_shoe_buy_url;
    private int run_shoe_signal_strength;
    private String mall_url;
    private String signkey;
    private String ximalaya;

    public int getAndroid_device_open() { return android_device_open; }
    public String getApp_share_icon() { return app_share_icon; }
    public int getCan_score() { return can_score; }
    public int getContinue_overspeed() { return continue_overspeed; }
    public int getContinue_overspeed_time() { return continue_overspeed_time; }
    public int getMax_pace() { return max_pace; }
    public float getMax_speed() { return max_speed; }
    public float getMin_speed() { return min_speed; }
    public int getRoot_view_run() { return root_view_run; }
    public int getRun_nogps_optimize() { return run_nogps_optimize; }
    public int getRun_point_filter() { return run_point_filter; }
    public String getRun_shoe_buy_url() { return run_shoe_buy_url; }
    public int getRun_shoe_signal_strength() { return run_shoe_signal_strength; }
    public String getMall_url() { return mall_url; }
    public String getSignkey() { return signkey; }
    public String getXimalaya() { return ximalaya; }
}
