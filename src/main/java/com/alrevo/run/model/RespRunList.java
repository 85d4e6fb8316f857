/*
 * Mirrors a run list response: a status envelope (code, msg, tips, desc) whose data holds a list
 * of runs, each given by its distance and uuid.
 */
package com.alrevo.run.model;

import java.util.ArrayList;

public class RespRunList {

    public int code;
    public String msg;
    public int tips;
    public String desc;
    public DataBean data;

    public static class DataBean {
        public ArrayList<RunListBean> runList;

        public static class RunListBean {
            public float distance;
            public String uuid;
        }
    }
}
