/*
 * Data for the discovery page header: banners, runner friends, UI config entries, news and a topic
 * block with hot and new topic lists. Every list and the topic object are created empty, so
 * callers can iterate them without a null check unless a field is later set to null. The nested
 * types are non-static inner classes, so each instance carries a reference to its enclosing
 * header.
 */
package com.alrevo.run.find.model.bean;

import com.alrevo.run.model.NearByFamousRunnerBean;
import com.alrevo.run.model.News;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializing a nested object also writes its enclosing header; this works because every class
 * here implements Serializable.
 */
public class DiscoveryFindHeader implements Serializable{
    public ArrayList<Banners> banners = new ArrayList<>();
    public ArrayList<NearByFamousRunnerBean> run_friend = new ArrayList<>();
    public ArrayList<UiConfigs> uiConfigs = new ArrayList<>();
    public ArrayList<News> newses = new ArrayList<>();
    public Topic topic = new Topic();

    /**
     * Both lists hold the same HotTopic type; only the field they sit in separates hot topics from
     * new ones.
     */
    public class Topic implements  Serializable {
        public ArrayList<HotTopic> hot_topics = new ArrayList<>() ;
        public ArrayList<HotTopic> new_topics = new ArrayList<>() ;
    }

    public class HotTopic implements Serializable{
        public int     id              = 0 ;
        /**
         * Starts as an empty list, so a topic with no avatars needs no null check.
         */
        public ArrayList<String> avatars      = new ArrayList<>() ;
        public String  topic_bg        = "" ;
        public int     topic_join_count= 0  ;
        public int     topic_flag        = 0 ;
        public String  topic_name      = "";
    }

    public class Welfares implements Serializable{
        public String title = "";
        public int id = 0;
        public String image = "";
        public String url = "";
        public String share_title = "";
        public String share_content = "";
        public String share_image = "";
        public int type = 0;
        public String redirect_type = "";
        public int is_share = 0;
    }

    /**
     * Unlike the other classes here, two fields do not start at zero: is_share starts as true and
     * param_int starts as -1.
     */
    public class Banners implements Serializable{
        public int id = 0;
        public String  title = "";
        public String  image = "";
        public String  url   = "";
        public String thumb_image = "";
        public String content = "";
        public int sort =0;
        public boolean is_share = true;
        public String type = "";
        /**
         * Starts at -1, so an unassigned value can be told apart from a real 0.
         */
        public int param_int =-1;
        public String param_str = "";
        public int h_type = 0;
    }

    /**
     * UI config entry; every string starts empty and every int starts at 0.
     */
    public class UiConfigs implements Serializable{
        public int id = 0;
        public String image = "";
        public String redirect_type = "";
        public String name = "";
        public int type = 0;
        public String url = "";
        public String version = "";
    }
}
