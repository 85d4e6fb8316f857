/*
 * Mirrors a run detail response: a status envelope whose data carries the track segment as a
 * single string.
 */
package com.alrevo.run.model;

public class RunDataDetail {
    public int code;
    public int tips;
    public String msg;
    public String desc;
    public DataBean data;

    public static class DataBean {
        public String trkseg;
    }
}
