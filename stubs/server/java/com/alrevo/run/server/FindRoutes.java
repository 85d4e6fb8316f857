// Stand-in for the app's REST backend: the discovery reads (home header, news, the events page, official
// activities and competitions), built from the data file's catalogues and the moments, topics and team
// activities kept.
package com.alrevo.run.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

final class FindRoutes extends Routes {
    private static final String N = "/wm-news-web";

    @Override
    void routes(BackendServer s) {
        s.on("GET", N + "/wmapp/news/findhome/topic", r -> {
            List<JsonObject> hot = topics();
            hot.sort((a, b) -> J.i(b, "topic_join_count") - J.i(a, "topic_join_count"));
            List<JsonObject> fresh = topics();
            fresh.sort((a, b) -> J.i(b, "id") - J.i(a, "id"));
            List<JsonObject> news = news(0);
            return J.o("banners", db.catalogue("banners"), "uiConfigs", db.catalogue("ui_configs"),
                    "newses", news.subList(0, Math.min(3, news.size())), "topic", J.o("hot_topics", hot, "new_topics", fresh));
        });
        s.on("GET", N + "/event/newsv2", r -> J.o("newsTitles", db.catalogue("news_types"), "PageInfos", J.page(news(r.i("newsType")), r)));
        s.on("GET", N + "/wmapp/news/activity/activityindex", r -> {
            List<JsonObject> banners = new ArrayList<>(), recommends = new ArrayList<>();
            for (JsonObject e : events(r, "", 0, 0)) {
                JsonObject a = J.o("id", J.i(e, "id"), "title", J.s(e, "title"), "dsc", J.s(e, "abstract_content"), "index_image", J.s(e, "cover_item"),
                        "link", J.s(e, "event_url"), "jump_type", J.s(e, "redirect_type"), "start_time", J.s(e, "start_time"),
                        "end_time", J.s(e, "end_time"), "h_type", 0, "is_share", 1, "param_int", J.i(e, "id"), "param_str", "",
                        "share_title", J.s(e, "title"), "share_icon", J.s(e, "cover_item"));
                if (J.b(e, "banner")) banners.add(a);
                if (J.i(e, "activityState") < 5) recommends.add(a);
            }
            List<JsonObject> near = nearby(r), topics = topics();
            topics.sort((a, b) -> J.i(b, "topic_join_count") - J.i(a, "topic_join_count"));
            return J.o("mBanners", banners, "mOptions", db.catalogue("action_options"), "mRecommends", recommends,
                    "mNearByActivitys", near.subList(0, Math.min(3, near.size())), "mTopics", topics.subList(0, Math.min(4, topics.size())));
        });
        s.on("GET", N + "/event/getOfficialActivity", r -> J.page(events(r, "activity", 0, 0), r));
        s.on("GET", "/wm-signup-web/competition/getCompetitions", r -> J.page(events(r, "competition", r.i("type"), r.i("status")), r));
    }

    /** Nearby team activities as the team routes answer them (activity/v2/samecity). */
    private List<JsonObject> nearby(Req r) {
        TeamRoutes t = new TeamRoutes();
        t.db = db;
        return t.nearbyActions(r);
    }

    /** Topics of the data file, with their join counts and the last three posters' avatars from the moments kept. */
    private List<JsonObject> topics() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.catalogue("topics")) {
            JsonObject t = J.copy(e.getAsJsonObject());
            List<JsonObject> moments = newestFirst(db.find("moments", "topic_id", J.i(t, "id")));
            JsonArray avatars = new JsonArray();
            for (JsonObject m : moments) if (avatars.size() < 3) avatars.add(J.s(user(J.i(m, "user_id")), "avatar"));
            t.addProperty("topic_join_count", moments.size());
            t.add("avatars", avatars);
            out.add(t);
        }
        return out;
    }

    /** News of one type (0 = all), newest first. */
    private List<JsonObject> news(int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.catalogue("news")) if (type == 0 || J.i(e.getAsJsonObject(), "news_type") == type) out.add(e.getAsJsonObject());
        out.sort((a, b) -> J.s(b, "created_at").compareTo(J.s(a, "created_at")));
        return out;
    }

    /**
     * Official events of a kind ("" = all) and competition type (0 = all), with their state from their times
     * (1 not started, 2 sign-up open, 3 sign-up closed, 4 going, 5 ended; 0 = all). An event_url given as a path is a page of this server.
     */
    private List<JsonObject> events(Req r, String kind, int type, int status) {
        List<JsonObject> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonElement x : db.catalogue("events")) {
            JsonObject e = J.copy(x.getAsJsonObject());
            long[] t = {time(e, "signup_start"), time(e, "signup_end"), time(e, "start_time"), time(e, "end_time")};
            int state = 5;
            while (state > 1 && now < t[state - 2]) state--;
            if (J.s(e, "event_url").startsWith("/")) e.addProperty("event_url", "http://" + r.host + J.s(e, "event_url"));
            J.put(e, J.o("activityState", state, "activityType", kind.equals("activity") ? 1 : 2, "is_overdue", state == 5, "name", J.s(e, "title"), "publicityImage", J.s(e, "cover_item"), "cover_origin", J.s(e, "cover_item")));
            if ((kind.isEmpty() || J.s(e, "kind").equals(kind)) && (type == 0 || J.i(e, "competitionType") == type) && (status == 0 || state == status)) out.add(e);
        }
        return out;
    }

    static long time(JsonObject e, String k) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(J.s(e, k)).getTime();
        } catch (ParseException ex) {
            return 0;
        }
    }
}
