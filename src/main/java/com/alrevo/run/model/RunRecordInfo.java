/*
 * Holds one run record: totals, paces, timing, track strings, share and image links, medals, gait
 * data and a lucky draw entry. The record itself is not Serializable. Its nested StepInfo is,
 * along with its per-minute FrequencyDetail list, so gait data can be passed on its own. StepInfo
 * also has default help page links, which are used unless incoming data replaces them.
 */
package com.alrevo.run.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RunRecordInfo {
    public int id;    //记录id
    public int user_id; //用户id
    public int team_id;  //团队id
    public int pace;  //平均配速
    public double distance;  //距离
    public int duration; //时长
    public int max_pace;  //最大配速
    public int min_pace;    //最小配速
    public int kind;     //跑步类型 室内/室外
    public String uuid;   //uuid
    public int case_times; //跑步次数
    public double total_mileage; //总公里数
    public int kcal; //消耗卡路里
    public String integral; //获得积分

    /**
     * The points value is kept as a string, alongside a separate label string for display.
     */
    public String integralTip; //获取积分标签
    public String trkseg;  //轨迹坐标
    public String start_time;   //开始时间
    public String start_timeStr;  //开始时间显示
    public String end_time; //结束时间
    public String end_timeStr;  //结束时间显示
    public String trksegStr;   //轨迹坐标显示
    public String pacelist;    //配速列表
    public String shareUrl;    //分享链接
    public String image;      //照片链接
    public String platform;   //平台
    public int is_overspeed;   //是否超速
    /**
     * A region flag with no default other than false.
     */
    public boolean in_region;
    /**
     * Null when no gait data was attached; read it only after checking for null.
     */
    public StepInfo step_info;    //步态信息
    public ArrayList<UserMedals> medal;      //勋章
    public int run_times; //跑步次数
    /**
     * Lucky draw entry: title, icon, redirect type and event link.
     */
    public Lucky lucky_info;


    public class Lucky implements Serializable {
        public String title;
        public String icon_url;
        public String redirect_type;
        public String event_url;
    }

    /**
     * Gait summary: pace, stride, jump height, ground contact and air times, pressure, foot strike
     * counts and fan counts, style codes, totals and an error flag. The per-minute breakdown is in
     * frequency_detail.
     */
    public static class StepInfo implements Serializable {
        public int pace;
        public int stride;
        public double jump_height;
        public int touch_ground_time;
        public int in_air_time;
        public double pressure;
        public int middle_foot;
        public int back_foot;
        public int front_foot;
        public int normal_fan;
        public int nei_fan;
        public int wai_fan;
        public int foot_style;
        public int fan_style;
        public double touch_air;
        public int frequency;
        public int step;
        public int distance;
        public int duration;
        public int kcal;
        public int error_flag;
        public List<FrequencyDetail> frequency_detail;

        /**
         * These link fields are preset with help page addresses. If an incoming value is absent
         * they keep these defaults; otherwise the incoming value replaces them.
         */
        public String h5_fan = "http://apptest.runner-app.example/new-shoes/flip_help.html";                                   // web介绍翻扇动页链接
        public String h5_height = "http://apptest.runner-app.example/new-shoes/distance.html";                            // web介绍跳跃高度页链接
        public String h5_foot = "http://apptest.runner-app.example/new-shoes/ground.html";                                  // web介绍脚掌页链接
        public String h5_press = "http://apptest.runner-app.example/new-shoes/flip.html";                                    // web介绍翻压力页链接
        public String h5_touchAir = "http://apptest.runner-app.example/new-shoes/vacate.html";



        /**
         * One minute of gait data: steps, stride, fan counts and front, middle and back foot
         * counts.
         */
        public static class FrequencyDetail implements Serializable{
            public int minute;
            public int step;
            public int stride;
            public int normalFan;
            public int neiFan;
            public int waiFan;
            public int frontFoot;
            public int middleFoot;
            public int backFoot;

        }
    }

    private static class FrequencyDetail {
        private int minute;
        private int step;
        private int stride;
        private int normalFan;
        private int neiFan;
        private int waiFan;
        private int frontFoot;
        private int middleFoot;
        private int backFoot;
    }
}
