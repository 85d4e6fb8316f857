package com.alrevo.run.find.model.bean;

import java.util.ArrayList;

/**
 * my is a single entry and rank is a list. Field names match the response keys in the samples, so
 * renaming a field breaks the mapping.
 */
public class CountryRank{

    /**
     * no : 509
     * city :
     * distance : 0.0
     * is_auth : false
     * userCount :
     * province : 广东省
     * team_id : 0
     * district : 深圳市
     */

    public My my;
    /**
     * province : 北京市
     * city : 北京市
     * district : 北京市
     * no : 1
     * name : 暂无队名
     * team_id : 5584
     * distance : 66.93680000000001
     * level : 35
     * created_time: ""
     * userCount : 5
     * avg_mileage : ""
     */

    public ArrayList<Rank> rank;

    /**
     * This is a non-static inner class, so every instance needs an enclosing CountryRank. team_id
     * stays 0 unless it is assigned.
     */
    public class My {
        public int no;
        public String city;
        public double distance;
        public boolean is_auth;
        public String name;
        public int userCount;
        public String province;
        public String avatar;
        public int team_id = 0;
        public String district;
    }

    public class Rank {
        public String city;
        public String avatar;
        public int no;
        public String name;
        public boolean is_auth;
        public int team_id;
        public double distance;
        public int level;
        public int userCount;
        /**
         * distanceStr has no key in the sample above, so it stays null unless something fills it.
         */
        public String distanceStr;
        public String avg_mileage;
        public String created_time;
    }
}
