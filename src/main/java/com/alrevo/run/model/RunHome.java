/*
 * Groups the home screen lists: recommended items, competitions and hot mall items. It is
 * Serializable so it can be passed whole. The two inner classes are non-static, so each instance
 * keeps a reference to its enclosing RunHome, and serializing one also writes that RunHome.
 */
package com.alrevo.run.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RunHome implements Serializable {
    public ArrayList<RunPre> recommends;
    public ArrayList<RunCompetation> competitions;
    public ArrayList<RunMalls> hotmalls;

    public class RunCompetation implements Serializable {
        public int id = 0;
        public String title = "";
        public String image = "";
        public String url = "";
        public int is_share = 0;
        public String share_title = "";
        public String share_content = "";
        public String share_image = "";
    }

    /**
     * The id defaults to 1 here, while the other home item classes default their id to 0.
     */
    public class RunMalls implements Serializable {
        public int id = 1;
        public String title = "";
        public String image = "";
        public String url = "";
    }


}
