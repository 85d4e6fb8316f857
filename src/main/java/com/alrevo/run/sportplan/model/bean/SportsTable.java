/*
 * Holds plan history as a two-level list: one SportsMonthTable per month label, each holding that
 * month's SportsProject entries, which the history adapter shows as group and child rows. Both
 * nested classes are non-static inner classes, so every instance is bound to an enclosing
 * SportsTable.
 */
package com.alrevo.run.sportplan.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SportsTable {
    public ArrayList<SportsMonthTable> list;//所有计划

    /**
     * Starts with an empty, non-null list, so callers can add to it or iterate over it at once.
     */
    public SportsTable() {
        list = new ArrayList<SportsMonthTable>();
    }

    /*
     * 每月计划
     * */
    public class SportsMonthTable {
        public String month;
        public ArrayList<SportsProject> list;

        /**
         * Both fields start non-null, so a month with no projects gives zero child rows in the
         * adapter's getChildrenCount instead of a NullPointerException.
         */
        public SportsMonthTable() {
            month = "";
            list = new ArrayList<SportsProject>();
        }

    }

    /*
     * 计划
     * */
    public class SportsProject implements Serializable{
        public int id;//当前正在执行计划的id
        public String name;//目标
        /**
         * The number and text forms of each time are separate fields that nothing here keeps in
         * step, and the adapter shows only the text forms.
         */
        public long begin_time;//开始时间
        public String begin_time_str;//开始时间
        public long end_time;//结束时间
        public String end_time_str;//结束时间
        public double complete_mil;//完成总里程
        public int integral;//获得积分
        public int target_type;//目标类型
        public int complete_rate;//完成率
        public int target_mil;//目标里程
        public int target_per_mil;//单次目标里程
        public int target_time;//目标时间
        public int state;//当前目标的执行状态
        public long complete_time;//累计完成分钟数
        public boolean is_deleted;//当前目标状态
        public int user_id;//用户id
        public int prize_type;//奖品类型,0:无，1:红包，2:积分
        public int prize_state;//奖品发放状态 -1：不领取，0未领取 1 调用接口成功 2:已领取  4 调用失败 5不符合领取条件
        public String prize_time;//奖品发放时间
        public int prize_cash;
        public String prize_cash_str;
        public int prize_redPackage;
        public String prize_redPackage_str;
        public int prize_integral;
        public long share_time;//分享时间
    }
}
