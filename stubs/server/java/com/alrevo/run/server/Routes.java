// Stand-in for the app's REST backend: what the route groups share (users, totals, members, follows).
package com.alrevo.run.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

abstract class Routes {
    Store db;

    abstract void routes(BackendServer s);

    final void register(BackendServer s) {
        db = s.store;
        routes(s);
    }

    /** A business refusal: HTTP 200 with code 0 (or the given code) and msg. */
    static BackendServer.Fail fail(String msg) { return new BackendServer.Fail(200, 0, 0, msg); }

    static BackendServer.Fail fail(int code, String msg) { return new BackendServer.Fail(200, code, 0, msg); }

    static JsonObject need(JsonObject row, String what) {
        if (row == null) throw fail(what + "不存在");
        return row;
    }

    JsonObject user(int id) { return db.get("users", id); }

    /** An uploaded file's key (as the app sends it back) made into a URL on this server. */
    static String fileUrl(Req r, String v) {
        return v.isEmpty() || v.contains("://") ? v : "http://" + r.host + "/files/" + v.replaceFirst("^/+", "");
    }

    static JsonArray fileUrls(Req r, JsonArray keys) {
        JsonArray out = new JsonArray();
        for (com.google.gson.JsonElement k : keys) out.add(fileUrl(r, k.getAsString()));
        return out;
    }

    String nick(JsonObject u) { return J.s(u, "nick_name"); }

    /** The user's team membership row, or null. */
    JsonObject membership(int uid) { return db.first("members", "user_id", uid); }

    JsonObject teamOf(int uid) {
        JsonObject m = membership(uid);
        return m == null ? null : db.get("teams", J.i(m, "team_id"));
    }

    boolean follows(int from, int to) { return db.first("follows", "user_id", from, "attent_id", to) != null; }

    boolean friends(int a, int b) { return db.first("friends", "user_id", a, "friend_id", b) != null; }

    static long dayStart(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static int field(long ms, int field) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return field == Calendar.MONTH ? c.get(field) + 1 : c.get(field);
    }

    List<JsonObject> runs(int uid) { return db.find("runs", "user_id", uid); }

    /** Totals of a user's run records: km, count, seconds, kcal, today's km. */
    JsonObject totals(int uid) {
        double km = 0, secs = 0, kcal = 0, today = 0;
        long t0 = dayStart(System.currentTimeMillis());
        List<JsonObject> rs = runs(uid);
        for (JsonObject r : rs) {
            km += J.d(r, "distance");
            secs += J.d(r, "duration");
            kcal += J.d(r, "kcal");
            if (J.l(r, "start_time") >= t0) today += J.d(r, "distance");
        }
        return J.o("km", J.round(km, 2), "count", rs.size(), "secs", secs, "kcal", kcal, "today", J.round(today, 2));
    }

    /** Total km of a team's members. */
    double teamKm(int teamId) {
        double sum = 0;
        for (JsonObject m : db.find("members", "team_id", teamId)) sum += J.d(totals(J.i(m, "user_id")), "km");
        return J.round(sum, 2);
    }

    /** A team's place among all teams by total km (1 = first). */
    int teamRank(int teamId) {
        double mine = teamKm(teamId);
        int no = 1;
        for (JsonObject t : db.all("teams")) if (J.i(t, "id") != teamId && teamKm(J.i(t, "id")) > mine) no++;
        return no;
    }

    /** Sum of a user's points ledger entries of one kind (0 = all) since a time. */
    double points(int uid, int kind, long since) {
        return sum(uid, kind, since, false);
    }

    /** Sum of the points a user gained (the ledger's positive entries, not spendings) of one kind (0 = all) since a time. */
    double gained(int uid, int kind, long since) {
        return sum(uid, kind, since, true);
    }

    private double sum(int uid, int kind, long since, boolean gainsOnly) {
        double sum = 0;
        for (JsonObject p : db.find("points", "user_id", uid)) {
            if ((kind == 0 || J.i(p, "kind") == kind) && J.l(p, "ctime") >= since && (!gainsOnly || J.d(p, "integral") > 0)) sum += J.d(p, "integral");
        }
        return sum;
    }

    static final int RUN = 1, SIGNIN = 2, SOCIAL = 3;

    void award(int uid, int kind, double integral, String what) {
        if (integral != 0) {
            db.add("points", J.o("user_id", uid, "kind", kind, "integral", integral, "description", what, "created_at", J.now()));
        }
    }

    /** The User shape the app parses (every field sent). */
    JsonObject userJson(JsonObject u) {
        int uid = J.i(u, "id");
        JsonObject m = membership(uid), t = teamOf(uid);
        JsonObject teamInfo = t == null ? J.o("id", "", "name", "", "lat", "-1.0", "lon", "-1.0", "avatar", "", "dsc", "", "uuid", "", "province_id", -1)
                : J.o("id", String.valueOf(J.i(t, "id")), "name", J.s(t, "name"), "lat", J.s(t, "lat"), "lon", J.s(t, "lon"),
                "avatar", J.s(t, "avatar"), "dsc", J.s(t, "dsc"), "uuid", String.valueOf(J.i(t, "id")), "province_id", J.i(t, "province_id"));
        return J.o("id", String.valueOf(uid), "user_id", uid, "token", J.s(u, "token"), "chat_id", "u" + uid, "wmchat_id", String.valueOf(uid),
                "nick_name", nick(u), "avatar", J.s(u, "avatar"), "sex", J.i(u, "sex"), "dsc", J.s(u, "dsc"), "city", J.s(u, "city"),
                "birthday", J.s(u, "birthday"), "address", J.s(u, "address"), "phone", J.s(u, "phone"),
                "role", m == null ? 0 : J.i(m, "role"), "friends_num", db.find("friends", "user_id", uid).size(),
                "need_team", t == null, "need_complete", !u.has("height"), "team_info", teamInfo,
                "social", String.valueOf(points(uid, SOCIAL, 0)), "integral", String.valueOf(points(uid, 0, 0)),
                "size", u.has("size") ? J.s(u, "size") : "M", "weight", u.has("weight") ? J.i(u, "weight") : 60,
                "height", u.has("height") ? J.i(u, "height") : 175, "post_name", "", "migrate_message", "", "is_migrate_user", false,
                "login_times", J.i(u, "login_times"), "providers", J.a(u, "providers"), "wechat_number", J.s(u, "wechat_number"),
                "invite_code", J.s(u, "invite_code"), "obind", true,
                "invite_info", inviteInfo(u, t),
                "bg", J.s(u, "bg"));
    }

    /**
     * The invite screen shows until the user has bound an invite code; once bound, a user with no team
     * is sent to the inviter's team.
     */
    private JsonObject inviteInfo(JsonObject u, JsonObject team) {
        JsonObject inviters = u.has("invited_by") ? teamOf(J.i(u, "invited_by")) : null;
        return J.o("need_show_invite", !u.has("invited_by"), "need_join_team", inviters != null && team == null,
                "team_id", inviters == null ? "" : String.valueOf(J.i(inviters, "id")), "is_registing", false);
    }

    /** The Member shape (friends, team members). */
    JsonObject memberJson(JsonObject u, JsonObject m) {
        int uid = J.i(u, "id");
        JsonObject t = m == null ? null : db.get("teams", J.i(m, "team_id"));
        return J.o("id", String.valueOf(uid), "nick_name", nick(u), "pinyin", "", "avatar", J.s(u, "avatar"), "sex", J.i(u, "sex"),
                "social_str", String.valueOf(points(uid, SOCIAL, 0)), "integral_str", String.valueOf(points(uid, 0, 0)),
                "friends_num", String.valueOf(db.find("friends", "user_id", uid).size()), "birthday", J.s(u, "birthday"),
                "dec", J.s(u, "dsc"), "dsc", J.s(u, "dsc"), "total_mileage", J.d(totals(uid), "km"),
                "enqueue_time", m == null ? "" : J.s(m, "enqueue_time"), "created_at", J.s(u, "created_at"),
                "userId", String.valueOf(uid), "user_id", uid, "wmchat_id", String.valueOf(uid),
                "captain_id", t == null ? "" : String.valueOf(J.i(t, "captain_id")), "is_gag", false, "status", "",
                "is_captain", m != null && J.i(m, "role") == 1, "team_avatar", t == null ? "" : J.s(t, "avatar"),
                "team_id", t == null ? "" : String.valueOf(J.i(t, "id")), "team_name", t == null ? "" : J.s(t, "name"),
                "select", false, "role", m == null ? 0 : J.i(m, "role"));
    }

    /** The FansBean shape, seen by viewer. */
    JsonObject fansJson(JsonObject u, int viewer) {
        int uid = J.i(u, "id");
        JsonObject t = teamOf(uid);
        return J.o("is_attent", follows(viewer, uid), "nick_name", nick(u), "sex", J.i(u, "sex"), "user_id", uid, "dsc", J.s(u, "dsc"),
                "team_name", t == null ? "" : J.s(t, "name"), "attent_id", uid, "avatar", J.s(u, "avatar"), "id", uid);
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> Long.compare(J.l(b, "ctime"), J.l(a, "ctime")) != 0 ? Long.compare(J.l(b, "ctime"), J.l(a, "ctime"))
                : Integer.compare(J.i(b, "id"), J.i(a, "id")));
        return out;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Medals of the data file's catalogue a user has reached by total km ("num"), as stored in medals_got. */
    JsonArray medals(Req r, int uid, boolean withMissing) {
        JsonArray out = new JsonArray();
        for (com.google.gson.JsonElement e : db.catalogue("medals")) {
            JsonObject md = J.copy(e.getAsJsonObject());
            JsonObject got = db.first("medals_got", "user_id", uid, "medal_id", J.i(md, "id"));
            md.addProperty("get", got != null);
            md.addProperty("get_time", got == null ? "" : J.s(got, "created_at"));
            md.addProperty("icon", fileUrl(r, J.s(md, "icon")));
            md.addProperty("unicon", fileUrl(r, J.s(md, "unicon")));
            if (got != null || withMissing) out.add(md);
        }
        return out;
    }
}
