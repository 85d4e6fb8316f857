/*
 * Mutable holder of a user's running totals; every float and int field starts at zero.
 */
package com.alrevo.run.model;

public class UserRunInfo {
    public float total_mileage ; //累计里程
    public float today_mileage ; //今日里程
    public float total_time ;
    public float total_kcal ;
    public int run_times ;
    public float social ;
    public float integral ; //跑币
}
