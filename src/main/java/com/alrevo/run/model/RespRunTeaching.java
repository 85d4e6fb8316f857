/*
 * Mirrors a run teaching response: a status envelope (code, tips, msg, desc) whose data holds
 * warm-up texts for before and after the run plus a list of teaching items. Each level implements
 * Serializable, so the whole tree can be passed at once. Each level also has its own toString, and
 * they nest: the outer text embeds DataBean's text, which embeds the list and so each ListBean's
 * text.
 */
package com.alrevo.run.model;

import java.io.Serializable;
import java.util.List;

public class RespRunTeaching implements Serializable {

    public int code;
    public int tips;
    public String msg;
    public String desc;
    public DataBean data;

    /**
     * Prints "data=null" when data is missing. For example, code 0 with no data gives
     * "RespRunTeaching{code=0, tips=0, msg='null', desc='null', data=null}" when both strings are
     * null.
     */
    @Override
    public String toString() {
        return "RespRunTeaching{" +
                "code=" + code +
                ", tips=" + tips +
                ", msg='" + msg + '\'' +
                ", desc='" + desc + '\'' +
                ", data=" + data +
                '}';
    }

    public static class DataBean implements Serializable {

        public String warm_end;
        public String warm_before;
        public List<ListBean> list;

        @Override
        public String toString() {
            return "DataBean{" +
                    "warm_end='" + warm_end + '\'' +
                    ", warm_before='" + warm_before + '\'' +
                    ", list=" + list +
                    '}';
        }

        /**
         * One teaching item: ids, type and ordering index, name, description, media url, version,
         * thumbnail and time.
         */
        public static class ListBean implements Serializable {

            public int id;
            public int type;
            public String name;
            public int index;
            public String des;
            public String url;
            public String ver;
            public String thumb;
            public int time;

            @Override
            public String toString() {
                return "ListBean{" +
                        "id=" + id +
                        ", type=" + type +
                        ", name='" + name + '\'' +
                        ", index=" + index +
                        ", des='" + des + '\'' +
                        ", url='" + url + '\'' +
                        ", ver='" + ver + '\'' +
                        ", thumb='" + thumb + '\'' +
                        ", time=" + time +
                        '}';
            }
        }
    }
}
