// Stand-in for the app's REST backend: moments (create, feeds, detail, replies, praises, delete),
// the upload signing route, private chat messages, the message centre, and cover-story votes.
package com.alrevo.run.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class MomentRoutes extends Routes {
    private static final String N = "/wm-news-web";

    @Override
    void routes(BackendServer s) {
        s.on("POST", N + "/moment/create", r -> {
            JsonObject m = J.put(J.o("user_id", r.uid(), "created_at", J.now()), r.body());
            m.add("image_urls", fileUrls(r, J.a(m, "image_urls")));
            db.add("moments", m);
            award(r.uid(), SOCIAL, db.rule("social_per_moment", 0), "发布动态");
            return momentJson(m, r.uid());
        });
        s.on("GET", N + "/moment/homev2", r -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject m : newestFirst(db.all("moments"))) {
                int author = J.i(m, "user_id");
                if (author == r.uid() || follows(r.uid(), author) || friends(r.uid(), author)) list.add(momentJson(m, r.uid()));
            }
            return J.page(list, r);
        });
        s.on("GET", N + "/moment/concentration", r -> J.page(all(r, null, null), r).get("list"));
        s.on("GET", N + "/moment/home", r -> J.page(all(r, null, null), r));
        s.on("GET", N + "/moment/listv2", r -> J.page(all(r, "user_id", r.i("user_id")), r));
        s.on("GET", N + "/moment/dynamicTopics", r -> J.page(all(r, "topic_id", r.i("topic_id")), r));
        s.on("GET", N + "/moment/list", r -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : all(r, "user_id", r.i("uuid"))) {
                JsonObject m = e.getAsJsonObject();
                list.add(J.o("id", String.valueOf(J.i(m, "id")), "content", J.s(m, "content"), "image_urls", m.get("image_urls"),
                        "created_at", secs(J.s(m, "created_at")), "nick_name", J.s(m, "nick_name"), "user_id", J.s(m, "user_id"),
                        "retweet", m.get("retweet"), "official_news", null, "official_event", null, "mtype", J.s(m, "mtype"),
                        "title", J.s(m, "title"), "cover_url", "", "share_url", J.s(m, "share_url"), "share_content", J.s(m, "share_content")));
            }
            return J.page(list, r);
        });
        s.on("GET", N + "/moment/detail", r -> momentJson(moment(r.i("id")), r.uid()));
        s.on("GET", N + "/moment/detailv2", r -> momentJson(moment(r.i("id")), r.uid()));
        s.on("POST", N + "/moment/reply", r -> {
            moment(r.i("moment_id"));
            if (r.s("content").trim().isEmpty()) throw fail("请输入评论内容");
            return replyJson(db.add("replies", J.o("moment_id", r.i("moment_id"), "user_id", r.uid(), "content", r.s("content"),
                    "target_user_id", r.s("target_user_id"), "created_at", J.now())));
        });
        s.on("GET", N + "/moment/delreply", r -> {
            JsonObject reply = need(db.get("replies", r.i("id")), "评论");
            if (J.i(reply, "user_id") != r.uid() && J.i(moment(J.i(reply, "moment_id")), "user_id") != r.uid()) throw fail("不能删除他人的评论");
            db.all("replies").remove(reply);
            return r.i("id");
        });
        s.on("POST", N + "/moment/praise", r -> {
            moment(r.i("moment_id"));
            if (db.first("praises", "moment_id", r.i("moment_id"), "user_id", r.uid()) != null) throw fail(1003, "已经赞过了");
            return praiseJson(db.add("praises", J.o("moment_id", r.i("moment_id"), "user_id", r.uid())));
        });
        s.on("POST", N + "/moment/delpraise", r -> {
            JsonObject p = need(db.first("praises", "moment_id", r.i("moment_id"), "user_id", r.uid()), "点赞");
            db.all("praises").remove(p);
            return praiseJson(p);
        });
        s.on("DELETE", N + "/moment/del/{id}", r -> {
            JsonObject m = moment(r.i("id"));
            if (J.i(m, "user_id") != r.uid()) throw fail("不能删除他人的动态");
            db.all("moments").remove(m);
            db.remove("replies", "moment_id", r.i("id"));
            db.remove("praises", "moment_id", r.i("id"));
            return J.o("id", String.valueOf(r.i("id")));
        });
        s.on("GET", N + "/moment/report", r -> {
            moment(r.i("moment_id"));
            db.add("reports", J.o("user_id", r.uid(), "moment_id", r.i("moment_id"), "type", r.i("type")));
            return new BackendServer.Ok(new JsonPrimitive("举报成功"), "举报成功");
        });
        s.on("GET", N + "/moment/praiseusers", r -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject p : newestFirst(db.find("praises", "moment_id", r.i("moment_id")))) list.add(fansJson(user(J.i(p, "user_id")), r.uid()));
            return J.page(list, r);
        });
        s.on("POST", N + "/moment/publish", r -> {
            db.add("shares", J.o("user_id", r.uid(), "share_type", r.s("share_type"), "content_type", r.i("content_type")));
            return "分享成功";
        });
        // Upload signing: the file then goes to POST /upload with this save_key (the UpYun stand-in).
        s.on("GET", N + "/upyun/sign", r -> {
            String dir = r.s("type").isEmpty() ? "moment/" : r.s("type") + "/";
            String sign = UUID.randomUUID().toString().replace("-", "");
            db.add("upload_signs", J.o("user_id", r.uid(), "save_key", dir + r.s("value"), "sign", sign));
            return J.o("bucket", "files", "api_key", "", "sign_key", sign, "save_key", dir + r.s("value"), "dir", dir,
                    "host", "http://" + r.host + "/files/");
        });

        // Private chat.
        s.on("POST", N + "/wmapp/news/chat/send", r -> {
            int to = J.i(r.body(), "receive_id");
            need(user(to), "用户");
            if (db.first("shields", "user_id", to, "shield_id", r.uid()) != null) throw fail(189971, "对方已将你屏蔽");
            if (db.first("shields", "user_id", r.uid(), "shield_id", to) != null) throw fail(189972, "你已屏蔽对方");
            JsonObject c = db.add("chats", J.o("send_id", r.uid(), "receive_id", to, "content", J.s(r.body(), "content"),
                    "type", J.i(r.body(), "type"), "read", false));
            return J.o("time_str", J.date(J.l(c, "ctime"), "HH:mm"));
        });
        s.on("GET", N + "/wmapp/news/chat/pull", r -> {
            int other = r.i("send_id");
            List<JsonObject> msgs = new ArrayList<>();
            for (JsonObject c : newestFirst(db.all("chats"))) {
                boolean between = J.i(c, "send_id") == other && J.i(c, "receive_id") == r.uid()
                        || J.i(c, "send_id") == r.uid() && J.i(c, "receive_id") == other;
                if (!between || (r.i("start_id") > 0 && (r.i("msg_type") == 3 ? J.i(c, "id") <= r.i("start_id") : J.i(c, "id") >= r.i("start_id")))) continue;
                // the newer-message poll (msg_type 3) brings what send_id sent; the app shows its own sends itself
                if (r.i("msg_type") == 3 && J.i(c, "send_id") != other) continue;
                if (J.i(c, "receive_id") == r.uid()) c.addProperty("read", true);
                msgs.add(c);
            }
            JsonArray content = new JsonArray();
            int size = r.i("pageSize") > 0 ? r.i("pageSize") : 15;
            for (int i = Math.min(msgs.size(), size) - 1; i >= 0; i--) content.add(chatJson(msgs.get(i), other));
            return J.o("timer", 3000, "content", content);
        });
        s.on("GET", N + "/wmapp/news/chat/list", r -> {
            Map<Integer, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject c : newestFirst(db.all("chats"))) {
                int other = J.i(c, "send_id") == r.uid() ? J.i(c, "receive_id") : J.i(c, "receive_id") == r.uid() ? J.i(c, "send_id") : -1;
                if (other > 0 && !last.containsKey(other)) last.put(other, c);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, JsonObject> e : last.entrySet()) {
                JsonObject u = user(e.getKey()), c = e.getValue();
                int unread = db.find("chats", "send_id", e.getKey(), "receive_id", r.uid(), "read", false).size();
                list.add(J.o("avatar", J.s(u, "avatar"), "content", J.s(c, "content"), "message_id", String.valueOf(J.i(c, "id")),
                        "nick_name", nick(u), "time", J.date(J.l(c, "ctime"), "MM-dd HH:mm"), "message_time", J.date(J.l(c, "ctime"), "yyyy-MM-dd HH:mm:ss"),
                        "title", nick(u), "type", "msg_chat", "is_attent", follows(r.uid(), e.getKey()), "user_id", String.valueOf(e.getKey()),
                        "is_red", unread > 0, "chat_user_id", e.getKey(), "chat_type", 1, "send_name", nick(user(J.i(c, "send_id"))),
                        "unread_count", unread, "sex", J.i(u, "sex")));
            }
            return J.o("timer", 0, "chat_list", list);
        });
        s.on("GET", N + "/wmapp/news/chat/shield", r -> {
            int other = r.i("shield_id");
            // type 1 shields the user, 2 lifts it
            db.remove("shields", "user_id", r.uid(), "shield_id", other);
            if (r.i("type") == 1) db.add("shields", J.o("user_id", r.uid(), "shield_id", other));
            return new JsonObject();
        });
        s.on("GET", N + "/wmapp/news/chat/isShield", r -> J.o("isShield", db.first("shields", "user_id", r.uid(), "shield_id", r.i("user_id")) != null));
        s.on("GET", N + "/wmapp/news/chat/report", r -> {
            db.add("reports", J.o("user_id", r.uid(), "report_id", r.i("report_id"), "report_type", r.i("report_type")));
            return new JsonObject();
        });

        // Message centre: replies and praises on the user's moments, new fans; read marks per kind.
        s.on("GET", N + "/message/getv2", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement kind : db.catalogue("message_kinds")) {
                String type = J.s(kind.getAsJsonObject(), "type");
                List<JsonObject> items = notices(r, type);
                JsonObject top = items.isEmpty() ? null : items.get(0);
                out.add(J.o("avatar", top == null ? "" : J.s(top, "avatar"), "content", top == null ? "" : J.s(top, "content"),
                        "message_id", top == null ? "" : J.s(top, "message_id"), "nick_name", top == null ? "" : J.s(top, "nick_name"),
                        "time", top == null ? "" : J.s(top, "time"), "message_time", top == null ? "" : J.s(top, "message_time"),
                        "title", J.s(kind.getAsJsonObject(), "title"), "type", type, "is_attent", false, "user_id", "", "is_red", unread(r, type) > 0, "send_id", 0,
                        "chat_type", 0, "send_name", "", "unread_count", unread(r, type)));
            }
            return out;
        });
        s.on("GET", N + "/message/detail", r -> {
            List<JsonObject> items = notices(r, r.s("type"));
            r.user.addProperty("read_" + r.s("type"), System.currentTimeMillis());
            return J.page(items, r);
        });
        s.on("GET", N + "/message/homev2", r -> J.o("is_red", unread(r, "msg_moment") + unread(r, "msg_attent")
                + db.find("chats", "receive_id", r.uid(), "read", false).size() > 0));

        // Cover story: the people come from the data file's "cover_persons"; praises and flowers are kept.
        s.on("GET", N + "/cover/home", r -> {
            List<JsonObject> people = covers(r, "");
            if (people.isEmpty()) throw fail("暂无封面人物");
            return J.o("person", people.get(0), "personVOs", J.of(people));
        });
        s.on("GET", N + "/cover/list", r -> J.page(covers(r, r.s("search")), r));
        s.on("GET", N + "/cover/select", r -> {
            List<JsonObject> people = covers(r, "");
            if (r.i("sort") == 1) people.sort((a, b) -> J.i(b, "flower") + J.i(b, "praise") - J.i(a, "flower") - J.i(a, "praise"));
            return J.page(people, r);
        });
        s.on("GET", N + "/cover/detail", r -> J.o("person", cover(r, r.i("coverPersonId"))));
        s.on("GET", N + "/cover/flowers", r -> J.page(votes(r.i("coverPersonId"), 1), r));
        s.on("GET", N + "/cover/praiselist", r -> J.page(votes(r.i("coverPersonId"), 0), r));
        s.on("POST", N + "/cover/add", r -> {
            int person = J.i(r.body(), "cover_person_id"), type = J.i(r.body(), "type");
            cover(r, person);
            if (db.first("cover_votes", "cover_person_id", person, "type", type, "user_id", r.uid()) != null) {
                throw fail(type == 1 ? "已经送过花了" : "已经赞过了");
            }
            db.add("cover_votes", J.o("cover_person_id", person, "type", type, "user_id", r.uid(), "created_at", J.now()));
            int value = db.find("cover_votes", "cover_person_id", person, "type", type).size();
            return new BackendServer.Ok(J.o("type", type, "value", value, "desc", ""), type == 1 ? "送花成功" : "点赞成功");
        });
    }

    private JsonObject moment(int id) { return need(db.get("moments", id), "动态"); }

    private List<JsonElement> all(Req r, String key, Object value) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject m : newestFirst(key == null ? db.all("moments") : db.find("moments", key, value))) out.add(momentJson(m, r.uid()));
        return out;
    }

    private JsonObject replyJson(JsonObject reply) {
        JsonObject u = user(J.i(reply, "user_id")), target = user(J.i(reply, "target_user_id"));
        return J.o("id", J.i(reply, "id"), "sex", J.i(u, "sex"), "user_id_int", J.i(u, "id"), "target_user_id", J.s(reply, "target_user_id"),
                "target_user", target == null ? "" : nick(target), "created_at", J.s(reply, "created_at"), "uuid", String.valueOf(J.i(u, "id")),
                "user_name", nick(u), "content", J.s(reply, "content"), "reply_time", J.s(reply, "created_at"), "user_avatar", J.s(u, "avatar"));
    }

    private JsonObject praiseJson(JsonObject p) {
        JsonObject u = user(J.i(p, "user_id"));
        return J.o("id", J.i(p, "id"), "moment_id", J.i(p, "moment_id"), "user_id", J.i(u, "id"), "uuid", String.valueOf(J.i(u, "id")),
                "nick_name", nick(u), "avatar", J.s(u, "avatar"));
    }

    /** The Moment shape, seen by viewer. */
    JsonObject momentJson(JsonObject m, int viewer) {
        int id = J.i(m, "id"), uid = J.i(m, "user_id");
        JsonObject u = user(uid), t = teamOf(uid);
        JsonArray replies = new JsonArray(), praises = new JsonArray();
        for (JsonObject reply : db.find("replies", "moment_id", id)) replies.add(replyJson(reply));
        boolean praised = false;
        for (JsonObject p : db.find("praises", "moment_id", id)) {
            praises.add(praiseJson(p));
            praised |= J.i(p, "user_id") == viewer;
        }
        JsonObject retweet = null, src = J.i(m, "moment_id") > 0 ? db.get("moments", J.i(m, "moment_id")) : null;
        if (src != null) {
            retweet = J.o("id", String.valueOf(J.i(src, "id")), "content", J.s(src, "content"), "nick_name", nick(user(J.i(src, "user_id"))),
                    "image_urls", J.a(src, "image_urls"));
        }
        JsonArray images = J.a(m, "image_urls");
        return J.o("moment_user_id", String.valueOf(uid), "id", id, "created_at", secs(J.s(m, "created_at")), "content", J.s(m, "content"),
                "user_id", String.valueOf(uid), "user_id_int", uid, "image_urls", images, "avatar", J.s(u, "avatar"), "nick_name", nick(u),
                "moment_id", id, "mtype", J.s(m, "mtype"), "replies", replies, "praise_count", praises.size(), "reply_count", replies.size(),
                "praises", praises, "retweet", retweet, "run_data", J.get(m, "run_data"), "official_news", catalogued("news", J.s(m, "official_news_id")),
                "official_event", catalogued("events", J.s(m, "official_event_id")), "title", J.s(m, "title"), "cover_url", "",
                "share_url", J.s(m, "share_url"), "share_content", J.s(m, "share_content"), "is_praise", praised,
                "is_attention", follows(viewer, uid), "moment_time", J.s(m, "created_at"), "sex", J.i(u, "sex"), "image_urls_thumb", images,
                "image_first", images.size() > 0 ? images.get(0).getAsString() : "", "topic_name", J.s(m, "topic_name"),
                "topic_id", J.i(m, "topic_id"), "lat", J.s(m, "lat"), "lon", J.s(m, "lon"), "address", J.s(m, "address"),
                "team_name", t == null ? "" : J.s(t, "name"));
    }

    private JsonElement catalogued(String name, String id) {
        for (JsonElement e : db.catalogue(name)) if (!id.isEmpty() && J.s(e.getAsJsonObject(), "id").equals(id)) return e;
        return null;
    }

    private JsonObject chatJson(JsonObject c, int other) {
        JsonObject u = user(J.i(c, "send_id"));
        long t = J.l(c, "ctime");
        return J.o("content", J.s(c, "content"), "avatar", J.s(u, "avatar"), "receive_id", J.i(c, "receive_id"), "send_id", J.i(c, "send_id"),
                "type", J.i(c, "type"), "id", J.i(c, "id"), "unread_count", 0, "time_month", J.date(t, "MM-dd"), "time_str", J.date(t, "HH:mm"),
                "time_stamp", String.valueOf(t), "time_year", J.date(t, "yyyy"), "block_notice", "", "send_failed", false);
    }

    /** Notices of one kind for the user, newest first (MessageBodyBean shape). */
    private List<JsonObject> notices(Req r, String type) {
        List<JsonObject> rows = new ArrayList<>();
        if (type.equals("msg_moment")) {
            for (JsonObject m : db.find("moments", "user_id", r.uid())) {
                for (JsonObject x : db.find("replies", "moment_id", J.i(m, "id"))) if (J.i(x, "user_id") != r.uid()) rows.add(x);
                for (JsonObject x : db.find("praises", "moment_id", J.i(m, "id"))) if (J.i(x, "user_id") != r.uid()) rows.add(x);
            }
        } else if (type.equals("msg_attent")) {
            rows.addAll(db.find("follows", "attent_id", r.uid()));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : newestFirst(rows)) {
            JsonObject u = user(J.i(x, "user_id"));
            JsonObject m = x.has("moment_id") ? db.get("moments", J.i(x, "moment_id")) : null;
            String kind = !x.has("moment_id") ? "attent" : x.has("content") ? "reply" : "praise";
            String text = kind.equals("reply") ? J.s(x, "content") : kind.equals("praise") ? "赞了你的动态" : "关注了你";
            long t = J.l(x, "ctime");
            out.add(J.o("message_id", kind + J.i(x, "id"), "type", kind, "title", nick(u), "content", text, "avatar", J.s(u, "avatar"),
                    "time", J.date(t, "MM-dd HH:mm"), "message_time", J.date(t, "yyyy-MM-dd HH:mm:ss"), "jump_type", m == null ? "user" : "moment",
                    "moment_id", m == null ? 0 : J.i(m, "id"), "nick_name", nick(u), "moment_content", m == null ? "" : J.s(m, "content"),
                    "moment_type", kind.equals("reply") ? 1 : kind.equals("praise") ? 2 : 0, "moment_user_id", m == null ? 0 : J.i(m, "user_id"),
                    "moment_image", m == null || J.a(m, "image_urls").size() == 0 ? "" : J.a(m, "image_urls").get(0).getAsString(),
                    "user_id", J.i(u, "id"), "is_attent", follows(r.uid(), J.i(u, "id")), "url", "", "image", "", "param", "",
                    "h_type", 0, "is_share", 0, "param_int", 0, "ctime", t));
        }
        return out;
    }

    private int unread(Req r, String type) {
        int n = 0;
        for (JsonObject x : notices(r, type)) if (J.l(x, "ctime") > J.l(r.user, "read_" + type)) n++;
        return n;
    }

    /** Cover people of the data file, with counts and the viewer's votes from what is kept. */
    private List<JsonObject> covers(Req r, String search) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.catalogue("cover_persons")) {
            JsonObject p = J.copy(e.getAsJsonObject());
            if (!J.s(p, "title").contains(search) && !J.s(p, "content").contains(search)) continue;
            int id = J.i(p, "cover_person_id");
            JsonArray praisers = new JsonArray();
            for (JsonObject v : db.find("cover_votes", "cover_person_id", id, "type", 0)) praisers.add(J.s(user(J.i(v, "user_id")), "avatar"));
            p.addProperty("flower", db.find("cover_votes", "cover_person_id", id, "type", 1).size());
            p.addProperty("praise", praisers.size());
            p.add("praises", praisers);
            p.addProperty("is_flower", db.first("cover_votes", "cover_person_id", id, "type", 1, "user_id", r.uid()) != null);
            p.addProperty("is_praise", db.first("cover_votes", "cover_person_id", id, "type", 0, "user_id", r.uid()) != null);
            out.add(p);
        }
        return out;
    }

    private JsonObject cover(Req r, int id) {
        for (JsonObject p : covers(r, "")) if (J.i(p, "cover_person_id") == id) return p;
        throw fail("封面人物不存在");
    }

    private List<JsonObject> votes(int person, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : newestFirst(db.find("cover_votes", "cover_person_id", person, "type", type))) {
            JsonObject u = user(J.i(v, "user_id"));
            out.add(J.o("avatar", J.s(u, "avatar"), "created_at", J.s(v, "created_at"), "dsc", J.s(u, "dsc"), "nick_name", nick(u),
                    "type", type, "user_id", J.i(u, "id"), "time", J.s(v, "created_at")));
        }
        return out;
    }

    /** A kept "yyyy-MM-dd HH:mm:ss" time as the epoch seconds a Moment's created_at carries. */
    static String secs(String time) {
        try {
            return String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000);
        } catch (java.text.ParseException e) {
            return time;
        }
    }
}
