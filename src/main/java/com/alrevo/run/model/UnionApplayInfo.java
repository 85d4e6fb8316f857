/*
 * Serializable holder for a league sign-up record: the applicant's and captain's contact details,
 * team and size choices, shipping data, display texts and sign-up conditions, plus the prizes to
 * show. Every String field starts empty and both lists start empty, so a new instance returns null
 * from them only after a null is assigned.
 */
package com.alrevo.run.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联赛报名信息及需要展示的奖品
 */
public class UnionApplayInfo implements Serializable {

    public int apply_state = 0;
    public String captain_name = "";
    public String captain_phone = "";
    public String captain_avatar = "";
    public String apply_time = "";
    public String size = "";
    public String msg = "";
    public String team_name = "";
    public String apply_name = "";
    public String apply_phone = "";
    public String avatar = "";
    public String address = "";
    public String logistic_company = "";
    public String logistic_no = "";
    public int type = 0;
    public String team_msg = "";
    public String single_msg = "";
    public boolean is_old_version = false;
    public String single_info = "";
    public String team_info = "";
    public ArrayList<UnionApplayInfoReward> prizes = new ArrayList<>();
    public ArrayList<String> apply_condition = new ArrayList<>();
    public String apply_title = "";
    public String apply_rule = "";


    /**
     * Non-static inner class, so each prize instance is tied to an enclosing UnionApplayInfo;
     * UnionApplayReward also uses it as its list element type.
     */
    public class UnionApplayInfoReward implements Serializable{
        public int id = 0;
        public String name = "";
        public String title = "";
        public String des = "";
        public String sort = "";
        public String icon = "";
        public int type= 0;
        public int param = 0;
        public String skip_link = "";
        public String skip_title = "";
        public String skip_type = "";
        public String money = "0";
        public String use_time = "";
    }
}
