/*
 * Holds one discovery feed section: lists of events, nearby teams, news and moments, plus a
 * refresh time, a title, an advertisement and an int type.
 */
package com.alrevo.run.find.model.bean;

import com.alrevo.run.model.Moment;
import com.alrevo.run.model.NearByTeamBean;
import com.alrevo.run.model.News;
import com.alrevo.run.model.OfficialEventData;

import java.util.ArrayList;

public class DiscoveryFindBean {
    public ArrayList<OfficialEventData> eventItems;
    public ArrayList<NearByTeamBean> nearbyTeams;
    public ArrayList<News> newsItems;
    public ArrayList<Moment> momentItems;
    /**
     * Boxed Long that starts at 0 rather than null.
     */
    public Long refresh_time = 0l;
    public String title;    // 标题
    public Advertis advertis;   // 广告
    public int type;

    /**
     * Advertis is a non-static inner class, so each instance belongs to an enclosing
     * DiscoveryFindBean.
     */
    public class Advertis {
        public String redirect_type;
        public int id;
        public String title;
        public String url;
        public String image;
        public String end_time;
        public String start_time;
    }
}
