// Stand-in for the app's REST backend: teams (create, edit, search, join, quit, members, admins),
// notices, photos, team events with roles and sign-ups, group chat rules, and uniform applications.
package com.alrevo.run.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class TeamRoutes extends Routes {
    private static final String A = "/wm-app-web", C = "/wm-chat-web/wmapp/chat";
    private static final int CAPTAIN = 1, ADMIN = 5;

    @Override
    void routes(BackendServer s) {
        s.on("POST", A + "/team", r -> {
            JsonObject b = r.body();
            if (membership(r.uid()) != null) throw fail("你已加入跑团，不能再创建");
            if (J.s(b, "name").trim().isEmpty()) throw fail("请输入跑团名称");
            if (db.first("teams", "name", J.s(b, "name").trim()) != null) throw fail("跑团名称已存在");
            JsonObject t = J.put(new JsonObject(), b);
            t.addProperty("name", J.s(b, "name").trim());
            t.addProperty("avatar", fileUrl(r, J.s(b, "avatar")));
            t.addProperty("captain_id", r.uid());
            t.addProperty("created_at", J.now());
            for (String k : new String[]{"province_id", "city_id", "district_id"}) t.addProperty(k, J.i(b, k));
            db.add("teams", t);
            t.addProperty("chat_id", "t" + J.i(t, "id"));
            db.add("members", J.o("team_id", J.i(t, "id"), "user_id", r.uid(), "role", CAPTAIN, "enqueue_time", J.now()));
            // A team starts with the data file's event roles (state 0: the role editor offers no delete for them).
            for (JsonElement n : db.catalogue("activity_roles")) db.add("roles", J.o("team_id", J.i(t, "id"), "role_name", n.getAsString(), "state", 0));
            return J.o("id", J.i(t, "id"), "chat_id", J.s(t, "chat_id"));
        });
        s.on("POST", A + "/team/updTeamInfo", r -> {
            JsonObject t = managed(r, J.i(r.body(), "id"));
            for (String k : new String[]{"dsc", "avatar", "name"}) {
                if (r.body().has(k)) t.addProperty(k, k.equals("avatar") ? fileUrl(r, J.s(r.body(), k)) : J.s(r.body(), k));
            }
            return new JsonObject();
        });
        s.on("POST", A + "/team/modifyposition", r -> {
            JsonObject t = managed(r, J.i(need(membership(r.uid()), "跑团"), "team_id"));
            for (String k : new String[]{"lat", "lon", "address", "place"}) if (r.body().has(k)) t.addProperty(k, J.s(r.body(), k));
            for (String k : new String[]{"province_id", "city_id", "district_id"}) if (r.body().has(k)) t.addProperty(k, J.i(r.body(), k));
            return new JsonObject();
        });
        s.on("POST", A + "/team/{id}/join", r -> {
            JsonObject t = team(r.i("id"));
            if (membership(r.uid()) != null) throw fail("你已加入跑团");
            db.add("members", J.o("team_id", J.i(t, "id"), "user_id", r.uid(), "role", 0, "enqueue_time", J.now()));
            return J.o("chat_id", J.s(t, "chat_id"));
        });
        s.on("GET", A + "/team/quit", r -> {
            JsonObject m = need(membership(r.uid()), "跑团");
            int teamId = J.i(m, "team_id");
            if (J.i(m, "role") == CAPTAIN && db.find("members", "team_id", teamId).size() > 1) throw fail("队长需先转让或移除全部队员才能退出");
            db.all("members").remove(m);
            if (db.find("members", "team_id", teamId).isEmpty()) db.all("teams").remove(db.get("teams", teamId));
            return new JsonObject();
        });
        s.on("GET", A + "/team/kicknew", r -> {
            int teamId = J.i(need(membership(r.uid()), "跑团"), "team_id");
            managed(r, teamId);
            for (String id : r.s("member_ids").split(",")) {
                JsonObject m = db.first("members", "team_id", teamId, "user_id", id.trim());
                if (m != null && J.i(m, "role") != CAPTAIN) db.all("members").remove(m);
            }
            return new JsonObject();
        });
        s.on("GET", A + "/auth/setupadmin", r -> setRole(r, ADMIN));
        s.on("GET", A + "/auth/removeadmin", r -> setRole(r, 0));
        s.on("GET", A + "/team/{id}", r -> details(team(r.i("id")), r));
        s.on("GET", A + "/team/{id}/members/new", r -> memberPage(r));
        s.on("GET", A + "/team/{team_id}/{type}/new", r -> details(team(r.i("team_id")), r));
        s.on("GET", A + "/team/team", r -> details(need(teamOf(r.uid()), "跑团"), r));
        s.on("GET", A + "/team/nearby", r -> J.page(nearBy(r, teamsByDistance(r)), r));
        s.on("GET", A + "/team/search", r -> {
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject t : db.all("teams")) if ((J.s(t, "name").contains(r.s("key_word")) || r.s("key_word").equals(J.s(t, "id"))) && inRegion(t, r.body(), r)) hits.add(t);
            String sort = r.has("sort") ? r.s("sort") : "synthetical_value";
            List<JsonObject> out = nearBy(r, hits);
            out.sort(Comparator.comparingDouble((JsonObject x) -> -J.d(x, sort)));
            return J.page(out, r);
        });
        s.on("POST", A + "/team/search/new", r -> {
            JsonObject q = r.body();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : teamsByDistance(r)) {
                int members = db.find("members", "team_id", J.i(t, "id")).size();
                double km = teamKm(J.i(t, "id"));
                if (!J.s(t, "name").contains(J.s(q, "team_name")) || !inRegion(t, q, null)) continue;
                if (members < J.i(q, "min_member") || (J.i(q, "max_member") > 0 && members > J.i(q, "max_member"))) continue;
                if (km < J.i(q, "min_mileage") || (J.i(q, "max_mileage") > 0 && km > J.i(q, "max_mileage"))) continue;
                double dist = J.d(t, "distance");
                out.add(J.o("avatar", J.s(t, "avatar"), "coordinate", J.o("lat", J.d(t, "lat"), "lon", J.d(t, "lon")), "distance", dist,
                        "distance_str", J.fmt(dist), "dsc", J.s(t, "dsc"), "member_num", members,
                        "name_prefix", J.s(t, "name").isEmpty() ? "" : J.s(t, "name").substring(0, 1), "team_id", J.i(t, "id"),
                        "team_name", J.s(t, "name"), "total_mileage_str", J.fmt(km), "total_mileage", String.valueOf(km), "is_auth", false));
            }
            return J.page(out, Math.max(1, J.i(q, "pageNum")), J.i(q, "pageSize") <= 0 ? 10 : J.i(q, "pageSize"));
        });
        s.on("GET", "/wm-run-web/wmapp/nearby/teams", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : teamsByDistance(r)) {
                double km = teamKm(J.i(t, "id"));
                out.add(J.o("team_id", J.i(t, "id"), "avatar", J.s(t, "avatar"), "name", J.s(t, "name"),
                        "member_num", db.find("members", "team_id", J.i(t, "id")).size(), "total_mileage", km, "total_mileageStr", J.fmt(km),
                        "distance", J.d(t, "distance"), "province_id", J.d(t, "province_id"), "city_id", J.d(t, "city_id"),
                        "district_id", J.d(t, "district_id"), "province", J.s(t, "province"), "city", J.s(t, "city"),
                        "district", J.s(t, "district"), "is_auth", false, "dsc", J.s(t, "dsc")));
            }
            List<JsonElement> all = new ArrayList<>();
            for (JsonElement e : out) all.add(e);
            return J.page(all, r).get("list");
        });
        s.on("GET", A + "/team/medalslist", r -> {
            JsonObject t = team(r.i("team_id") > 0 ? r.i("team_id") : J.i(need(membership(r.uid()), "跑团"), "team_id"));
            JsonArray got = new JsonArray(), not = new JsonArray();
            double km = teamKm(J.i(t, "id"));
            for (JsonElement e : db.catalogue("team_medals")) {
                JsonObject md = J.copy(e.getAsJsonObject());
                md.addProperty("get", km >= J.d(md, "num"));
                md.addProperty("icon", fileUrl(r, J.s(md, "icon")));
                md.addProperty("unicon", fileUrl(r, J.s(md, "unicon")));
                (km >= J.d(md, "num") ? got : not).add(md);
            }
            return J.o("getMedals", got, "notGetMedsals", not);
        });

        // Members.
        s.on("GET", A + "/auth/getmemberlist", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : members(r.i("team_id"), r.s("key_word"))) {
                if (r.i("type") == 1 && J.i(m, "role") != 0 || r.i("type") == 2 && J.i(m, "role") == 0) continue;
                JsonObject u = user(J.i(m, "user_id"));
                out.add(J.o("team_id", J.i(m, "team_id"), "user_id", J.i(u, "id"), "uuid", String.valueOf(J.i(u, "id")), "avatar", J.s(u, "avatar"),
                        "role", J.i(m, "role"), "nick_name", nick(u), "total_mileage", J.d(totals(J.i(u, "id")), "km"),
                        "enqueue_time", J.s(m, "enqueue_time"), "sex", J.i(u, "sex"), "select", false));
            }
            return J.page(out, r);
        });
        s.on("GET", A + "/team/{id}/members", r -> memberPage(r));
        s.on("GET", A + "/teammember/{id}", r -> {
            JsonObject u = need(user(r.i("id")), "队员");
            return J.put(memberJson(u, membership(J.i(u, "id"))), J.o("is_gag", gagged(J.i(u, "id")), "status", friends(r.uid(), J.i(u, "id")) ? "true"
                    : db.first("friend_requests", "user_id", r.uid(), "friend_id", J.i(u, "id")) != null ? "pending" : "false"));
        });
        s.on("GET", A + "/teammember/infos/base", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : members(J.i(need(membership(r.uid()), "跑团"), "team_id"), "")) {
                JsonObject u = user(J.i(m, "user_id"));
                out.add(J.o("id", String.valueOf(J.i(u, "id")), "nick_name", nick(u), "avatar", J.s(u, "avatar")));
            }
            return out;
        });

        // Notices.
        s.on("POST", A + "/notice/addnotice", r -> {
            managed(r, J.i(r.body(), "team_id"));
            JsonObject n = db.add("notices", J.o("team_id", J.i(r.body(), "team_id"), "content", J.s(r.body(), "content"),
                    "created_user_id", r.uid(), "updated_at", J.now()));
            return J.o("team_notice_id", J.i(n, "id"));
        });
        s.on("POST", A + "/notice/updnotice", r -> {
            JsonObject n = need(db.get("notices", J.i(r.body(), "team_notice_id")), "公告");
            managed(r, J.i(n, "team_id"));
            n.addProperty("content", J.s(r.body(), "content"));
            n.addProperty("updated_at", J.now());
            return J.o("team_notice_id", J.i(n, "id"));
        });
        s.on("GET", A + "/notice/delnotice", r -> {
            JsonObject n = need(db.get("notices", r.i("team_notice_id")), "公告");
            managed(r, J.i(n, "team_id"));
            db.all("notices").remove(n);
            return J.o("team_notice_id", J.i(n, "id"));
        });
        s.on("GET", A + "/notice/getnoticedetail", r -> noticeJson(need(db.get("notices", r.i("team_notice_id")), "公告")));
        s.on("GET", A + "/notice/getnoticelist", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject n : newestFirst(db.find("notices", "team_id", r.i("team_id")))) out.add(noticeJson(n));
            return J.page(out, r);
        });

        // Photos.
        s.on("POST", A + "/photo/addphoto", r -> {
            int teamId = 0;
            if (r.json == null || !r.json.isJsonArray() || r.json.getAsJsonArray().size() == 0) throw fail("请选择照片");
            for (JsonElement e : r.json.getAsJsonArray()) {
                JsonObject p = J.put(new JsonObject(), e.getAsJsonObject());
                teamId = J.i(p, "team_id");
                if (membership(r.uid()) == null || J.i(membership(r.uid()), "team_id") != teamId) throw fail("只有队员可以上传照片");
                p.addProperty("image", fileUrl(r, J.s(p, "image")));
                p.addProperty("created_user_id", r.uid());
                p.addProperty("created_at", J.now());
                db.add("photos", p);
            }
            return J.o("team_id", teamId);
        });
        s.on("GET", A + "/photo/getphotolist", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject p : newestFirst(db.find("photos", "team_id", r.i("team_id")))) out.add(photoJson(p));
            return J.page(out, r);
        });
        s.on("GET", A + "/photo/delphoto", r -> {
            JsonObject p = need(db.get("photos", r.i("team_photo_id")), "照片");
            if (J.i(p, "created_user_id") != r.uid()) managed(r, J.i(p, "team_id"));
            db.all("photos").remove(p);
            return J.o("team_photo_id", J.i(p, "id"));
        });

        // Team events, their roles and sign-ups.
        s.on("POST", A + "/activity/v2/addactivity", r -> {
            JsonObject a = J.put(new JsonObject(), r.body());
            managed(r, J.i(a, "team_id"));
            a.addProperty("image", fileUrl(r, J.s(a, "image")));
            a.addProperty("created_user_id", r.uid());
            a.addProperty("updated_at", J.now());
            db.add("activities", a);
            for (JsonElement e : J.a(a, "team_photos")) {
                JsonObject p = e.getAsJsonObject();
                db.add("photos", J.o("team_id", J.i(a, "team_id"), "team_activity_id", J.i(a, "id"), "image", fileUrl(r, J.s(p, "image")),
                        "image_type", 1, "created_user_id", r.uid(), "created_at", J.now()));
            }
            return J.o("team_notice_id", J.i(a, "id"));
        });
        s.on("POST", A + "/activity/updteamactivity", r -> {
            JsonObject a = activity(J.i(r.body(), "team_activity_id"));
            managed(r, J.i(a, "team_id"));
            J.put(a, r.body());
            a.addProperty("updated_at", J.now());
            return J.o("signup_detail_id", J.i(a, "id"));
        });
        // Type 1: the team's current events; type 2: its ended or closed ones, or with team 0 the events the user signed up for.
        s.on("GET", A + "/activity/v2/getactivitylist", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject a : newestFirst(r.i("team_id") == 0 ? db.all("activities") : db.find("activities", "team_id", r.i("team_id")))) {
                JsonObject j = activityJson(a, r);
                if (r.i("team_id") == 0 ? J.b(j, "is_apply") : (J.i(j, "activity_state") >= 2) == (r.i("type") == 2)) out.add(j);
            }
            return J.page(out, r);
        });
        s.on("GET", A + "/activity/v2/getactivitydetail", r -> activityJson(activity(r.i("activity_id")), r));
        s.on("GET", A + "/activity/delactivity", r -> {
            JsonObject a = activity(r.i("team_activity_id"));
            managed(r, J.i(a, "team_id"));
            db.all("activities").remove(a);
            db.remove("signups", "activity_id", J.i(a, "id"));
            return J.o("team_activity_id", J.i(a, "id"));
        });
        s.on("GET", A + "/activity/v2/shut", r -> {
            JsonObject a = activity(r.i("activity_id"));
            managed(r, J.i(a, "team_id"));
            a.addProperty("shut", true);
            return J.o("activity_id", J.i(a, "id"));
        });
        s.on("POST", A + "/activity/v2/signup", r -> {
            JsonObject a = activity(J.i(r.body(), "activity_id"));
            if (J.i(activityJson(a, r), "activity_state") >= 2) throw fail("活动已结束");
            if (J.l(a, "signupEndTime") > 0 && System.currentTimeMillis() > J.l(a, "signupEndTime")) throw fail("报名已截止");
            JsonObject su = db.first("signups", "activity_id", J.i(a, "id"), "user_id", r.uid());
            if (su == null) su = db.add("signups", J.o("activity_id", J.i(a, "id"), "user_id", r.uid(), "created_at", J.now()));
            su.add("signUpInfos", J.a(r.body(), "signUpInfos"));
            return J.o("team_signup_id", J.i(su, "id"));
        });
        s.on("GET", A + "/activity/v2/cancel", r -> {
            JsonObject su = need(db.first("signups", "activity_id", r.i("activity_id"), "user_id", r.uid()), "报名");
            db.all("signups").remove(su);
            return J.o("team_signup_id", J.i(su, "id"));
        });
        s.on("POST", A + "/activity/v2/sign", r -> {
            JsonObject su = need(db.first("signups", "activity_id", r.i("activity_id"), "user_id", r.uid()), "报名");
            // The event page marks a 500 m circle round the event's place.
            JsonObject a = activity(r.i("activity_id"));
            if (km(J.d(a, "lat"), J.d(a, "lon"), r.d("lat", 0), r.d("lon", 0)) > 0.5) throw fail("不在活动地点500米范围内，不能签到");
            su.addProperty("signed", true);
            su.addProperty("lat", r.d("lat", 0));
            su.addProperty("lon", r.d("lon", 0));
            return J.o("team_signup_id", J.i(su, "id"));
        });
        s.on("GET", A + "/activity/v2/signuplist", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject su : db.find("signups", "activity_id", r.i("activity_id"))) {
                JsonObject u = user(J.i(su, "user_id")), role = db.get("roles", J.i(su, "role_id"));
                out.add(J.o("avatar", J.s(u, "avatar"), "nick_name", nick(u), "phone", J.s(u, "phone"),
                        "role_name", role == null ? "" : J.s(role, "role_name"), "sex", J.i(u, "sex"), "signUp_detail_id", J.i(su, "id"),
                        "signUp_name", nick(u), "user_id", J.i(u, "id"), "is_attent", follows(r.uid(), J.i(u, "id")),
                        "signUpInfos", J.a(su, "signUpInfos")));
            }
            return J.page(out, r);
        });
        s.on("GET", A + "/activity/querysignupworkers", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject su : db.find("signups", "activity_id", r.i("team_activity_id"))) {
                if (J.i(su, "role_id") == 0) continue;
                JsonObject u = user(J.i(su, "user_id"));
                out.add(J.o("team_id", r.i("team_id"), "user_id", J.i(u, "id"), "uuid", String.valueOf(J.i(u, "id")), "avatar", J.s(u, "avatar"),
                        "role", J.i(su, "role_id"), "nick_name", nick(u), "total_mileage", J.d(totals(J.i(u, "id")), "km"),
                        "enqueue_time", J.s(su, "created_at"), "sex", J.i(u, "sex"), "select", false));
            }
            return out;
        });
        s.on("GET", A + "/activity/querysignupuser", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject su : db.find("signups", "activity_id", r.i("team_activity_id"))) {
                JsonObject u = user(J.i(su, "user_id"));
                out.add(J.o("team_id", r.i("team_id"), "user_id", J.i(u, "id"), "uuid", String.valueOf(J.i(u, "id")), "avatar", J.s(u, "avatar"),
                        "role", J.i(su, "role_id"), "nick_name", nick(u), "total_mileage", J.d(totals(J.i(u, "id")), "km"),
                        "enqueue_time", J.s(su, "created_at"), "sex", J.i(u, "sex"), "select", false));
            }
            return J.page(out, r);
        });
        s.on("POST", A + "/activity/updsignuprole", r -> {
            managed(r, J.i(r.body(), "team_id"));
            for (JsonElement id : J.a(r.body(), "user_ids")) {
                JsonObject su = db.first("signups", "activity_id", J.i(r.body(), "team_activity_id"), "user_id", id.getAsInt());
                if (su != null) su.addProperty("role_id", J.i(r.body(), "role"));
            }
            return new JsonObject();
        });
        s.on("GET", A + "/activity/v2/typelist", r -> J.o("activityTypes", db.catalogue("activity_types")));
        // The roles of the user's team; the app names no team (its type is 1 on the members page, 2 on the role editor).
        s.on("GET", A + "/activity/v2/rolelist", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject role : db.find("roles", "team_id", myTeam(r))) out.add(roleJson(role));
            return J.o("roleVOs", out);
        });
        s.on("POST", A + "/activity/v2/addrole", r -> {
            if (J.s(r.body(), "role_name").trim().isEmpty()) throw fail("请输入角色名称");
            JsonObject role = db.add("roles", J.o("team_id", J.i(r.body(), "team_id"), "role_name", J.s(r.body(), "role_name"), "state", 1));
            return J.o("activityRole", roleJson(role));
        });
        s.on("GET", A + "/activity/v2/delrole", r -> {
            JsonObject role = need(db.get("roles", r.i("role_id")), "角色");
            db.all("roles").remove(role);
            return roleJson(role);
        });
        s.on("GET", A + "/activity/v2/setrole", r -> {
            JsonObject a = activity(r.i("activity_id"));
            managed(r, J.i(a, "team_id"));
            JsonObject su = need(db.first("signups", "activity_id", J.i(a, "id"), "user_id", r.i("user_id")), "报名");
            su.addProperty("role_id", r.i("role_id"));
            return roleJson(need(db.get("roles", r.i("role_id")), "角色"));
        });
        // The sign-up list as a CSV file the app downloads.
        s.on("GET", A + "/wm/activity/expoturl", r -> {
            JsonObject a = activity(r.i("activity_id"));
            StringBuilder csv = new StringBuilder("\uFEFFnick_name,phone,role,signed\n");
            for (JsonObject su : db.find("signups", "activity_id", J.i(a, "id"))) {
                JsonObject u = user(J.i(su, "user_id")), role = db.get("roles", J.i(su, "role_id"));
                csv.append(nick(u).replace(",", " ")).append(',').append(J.s(u, "phone")).append(',')
                        .append(role == null ? "" : J.s(role, "role_name").replace(",", " ")).append(',').append(J.b(su, "signed")).append('\n');
            }
            String name = "export/activity-" + J.i(a, "id") + ".csv";
            File f = new File(db.filesDir, name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
            return fileUrl(r, name);
        });

        // Team events near the user: those of teams in the asked city.
        s.on("GET", A + "/activity/v2/samecity", r -> J.of(nearbyActions(r)));
        s.on("GET", A + "/activity/v2/nearby", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : nearbyActions(r)) if (!r.has("activity_state") || r.i("activity_state") < 0 || J.i(a, "activity_state") == r.i("activity_state")) out.add(a);
            return J.page(out, r);
        });

        // Group chat rules: gags, curfews and relay events of the user's team.
        s.on("GET", C + "/chat/check", r -> J.o("is_gag", gagged(r.i("member_id"))));
        s.on("POST", C + "/chat/add", r -> {
            managed(r, myTeam(r));
            db.remove("gags", "user_id", r.i("member_id"));
            db.add("gags", J.o("user_id", r.i("member_id"), "until", System.currentTimeMillis() + r.i("minute") * 60_000L));
            return new JsonObject();
        });
        s.on("POST", C + "/chat/remove", r -> {
            managed(r, myTeam(r));
            db.remove("gags", "user_id", r.i("member_id"));
            return new JsonObject();
        });
        s.on("GET", C + "/curfews/list", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : db.find("curfews", "team_id", myTeam(r))) {
                out.add(J.o("id", J.i(c, "id"), "team_id", J.i(c, "team_id"), "start_time", J.s(c, "start_time"), "end_time", J.s(c, "end_time")));
            }
            return out;
        });
        s.on("POST", C + "/curfews/addCurfew", r -> {
            db.add("curfews", J.o("team_id", managed(r, myTeam(r)).get("id"), "start_time", r.s("start_time"), "end_time", r.s("end_time")));
            return new JsonObject();
        });
        s.on("POST", C + "/curfews/delete", r -> {
            db.remove("curfews", "id", r.i("curfewId"), "team_id", J.i(managed(r, myTeam(r)), "id"));
            return new JsonObject();
        });
        s.on("POST", C + "/relay_events/addRelayEvent", r -> {
            JsonObject e = db.add("relays", J.o("team_id", myTeam(r), "title", r.s("title"), "description", r.s("description"),
                    "day", r.i("days"), "created_at", J.now()));
            return J.o("code", 1, "message", "", "relay_event", J.i(e, "id"));
        });
        s.on("POST", C + "/relay_events/updRelayEvent", r -> {
            JsonObject e = need(db.get("relays", r.i("id")), "接力");
            e.addProperty("title", r.s("title"));
            e.addProperty("description", r.s("description"));
            e.addProperty("day", r.i("days"));
            return new JsonObject();
        });
        s.on("POST", C + "/relay_events/join", r -> {
            need(db.get("relays", r.i("relay_id")), "接力");
            if (db.first("relay_joins", "relay_id", r.i("relay_id"), "user_id", r.uid()) == null) {
                db.add("relay_joins", J.o("relay_id", r.i("relay_id"), "user_id", r.uid()));
            }
            return new JsonObject();
        });
        s.on("GET", C + "/relay_events/queryRelayEventInfo", r -> relayJson(need(db.get("relays", r.i("id")), "接力"), r.uid()));
        s.on("GET", C + "/relay_events/current", r -> {
            List<JsonObject> all = newestFirst(db.find("relays", "team_id", myTeam(r)));
            if (all.isEmpty()) throw fail("暂无接力活动");
            return relayJson(all.get(0), r.uid());
        });
        s.on("GET", C + "/relay_events/list", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject e : newestFirst(db.find("relays", "team_id", myTeam(r)))) out.add(relayJson(e, r.uid()));
            return J.page(out, r);
        });
        s.on("GET", C + "/relay_events/members", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject j : db.find("relay_joins", "relay_id", r.i("id"))) {
                JsonObject u = user(J.i(j, "user_id")), m = membership(J.i(u, "id"));
                out.add(J.o("name", nick(u), "avatar", J.s(u, "avatar"), "role", m == null ? 0 : J.i(m, "role")));
            }
            return J.page(out, r);
        });

        // Uniform applications: kept, never paid.
        s.on("POST", A + "/team/uniform/saveapplyinfo", r -> {
            JsonObject b = r.body();
            db.remove("uniforms", "user_id", r.uid());
            JsonObject u = db.add("uniforms", J.put(J.o("user_id", r.uid(), "apply_time", J.now()), b));
            u.addProperty("order_no", "U" + J.l(u, "ctime") + J.i(u, "id"));
            return J.o("order_no", J.s(u, "order_no"), "unifrom_id", J.i(u, "id"), "size", J.s(b, "size"), "apply_time", J.s(u, "apply_time"),
                    "apply_name", J.s(b, "apply_name"), "apply_phone", J.s(b, "apply_phone"), "msg", "", "price", "", "pay_msg", "未支付");
        });
        s.on("GET", A + "/team/uniform/modifyapply", r -> {
            db.remove("uniforms", "user_id", r.uid());
            return J.o("user_id", r.uid());
        });
        // The captain claims the team's pending applications (type 2) as one batch, sent to the address delivery_id.
        s.on("GET", A + "/team/uniform/apply", r -> {
            int teamId = J.i(managed(r, myTeam(r)), "id");
            List<JsonObject> pending = db.find("uniforms", "team_id", teamId, "type", 2, "batch_id", "");
            if (pending.isEmpty()) throw fail("暂无待申领的队服");
            JsonObject b = db.add("uniform_batches", J.o("team_id", teamId, "delivery_id", r.i("delivery_id"), "created_at", J.now()));
            for (JsonObject u : pending) u.addProperty("batch_id", J.i(b, "id"));
            return new BackendServer.Ok(J.o("batch_id", J.i(b, "id")), "申领成功");
        });
        // The team's batches, the pending one (state 2, "待申领") first; a claimed batch stays 0 ("申领中"), never shipped.
        s.on("GET", A + "/team/uniform/applylist", r -> {
            JsonArray applys = new JsonArray();
            List<JsonObject> pending = db.find("uniforms", "team_id", r.i("team_id"), "type", 2, "batch_id", "");
            if (!pending.isEmpty()) applys.add(batchJson(0, 2, 0, J.l(newestFirst(pending).get(0), "ctime"), pending));
            for (JsonObject b : newestFirst(db.find("uniform_batches", "team_id", r.i("team_id")))) {
                applys.add(batchJson(J.i(b, "id"), 0, J.i(b, "delivery_id"), J.l(b, "ctime"), db.find("uniforms", "batch_id", J.i(b, "id"))));
            }
            return J.o("applys", applys);
        });
        s.on("GET", A + "/team/uniform/applydetail", r -> {
            JsonObject b = db.get("uniform_batches", r.i("batch_id")), t = b == null ? teamOf(r.uid()) : db.get("teams", J.i(b, "team_id"));
            JsonArray users = new JsonArray();
            for (JsonObject u : b == null ? db.find("uniforms", "team_id", J.i(t, "id"), "type", 2, "batch_id", "") : db.find("uniforms", "batch_id", J.i(b, "id"))) {
                users.add(J.o("size", J.s(u, "size"), "sex", J.i(u, "sex"), "apply_time", J.s(u, "apply_time"), "avatar", J.s(user(J.i(u, "user_id")), "avatar"),
                        "apply_name", J.s(u, "apply_name"), "apply_phone", J.s(u, "apply_phone")));
            }
            JsonObject ad = b == null ? null : db.get("addresses", J.i(b, "delivery_id"));
            return J.o("apply_users", users, "capatin", J.o("phone", J.s(ad, "phoneNumber"), "nick_name", J.s(ad, "userName"),
                    "apply_time", J.s(b, "created_at"), "avatar", t == null ? "" : J.s(user(J.i(t, "captain_id")), "avatar"), "logistic_no", "",
                    "logistic_company", "", "address", J.s(ad, "province") + J.s(ad, "city") + J.s(ad, "district") + J.s(ad, "addressPost")));
        });
        // The data file's uniform_prizes, once the user's application is kept (so are getapplyinfo's prizes).
        s.on("GET", A + "/team/uniform/prize/userprize", r -> {
            boolean kept = db.first("uniforms", "user_id", r.uid()) != null;
            return J.o("myPrizes", kept ? db.catalogue("uniform_prizes") : new JsonArray(), "popupInfo", kept ? "队服申领成功，奖品已放入你的账户" : "");
        });
        s.on("GET", A + "/team/uniform/getapplyinfo", r -> {
            JsonObject u = db.first("uniforms", "user_id", r.uid()), t = teamOf(r.uid());
            JsonObject cap = t == null ? null : user(J.i(t, "captain_id"));
            return J.o("apply_state", u == null || J.i(u, "type") == 1 ? 1 : 2, "captain_name", nick(cap), "captain_phone", J.s(cap, "phone"),
                    "captain_avatar", J.s(cap, "avatar"), "apply_time", J.s(u, "apply_time"), "size", J.s(u, "size"), "msg", "",
                    "team_name", J.s(t, "name"), "apply_name", J.s(u, "apply_name"), "apply_phone", J.s(u, "apply_phone"),
                    "avatar", J.s(r.user, "avatar"), "address", J.s(u, "address"), "type", J.i(u, "type"),
                    "prizes", u == null ? new JsonArray() : db.catalogue("uniform_prizes"), "apply_condition", new JsonArray());
        });
    }

    private JsonObject team(int id) { return need(db.get("teams", id), "跑团"); }

    /** A ClothApplyBean: the applications of one batch, counted by size. */
    private JsonObject batchJson(int id, int state, int delivery, long ms, List<JsonObject> uniforms) {
        java.util.Map<String, Integer> sizes = new java.util.TreeMap<>();
        for (JsonObject u : uniforms) sizes.merge(J.s(u, "size"), 1, Integer::sum);
        JsonArray counts = new JsonArray();
        for (java.util.Map.Entry<String, Integer> e : sizes.entrySet()) counts.add(J.o("size", e.getKey(), "couts", e.getValue()));
        return J.o("batch_id", id, "apply_state", state, "day_str", J.date(ms, "yyyy-MM-dd"), "year", J.date(ms, "yyyy"),
                "month", String.valueOf(field(ms, java.util.Calendar.MONTH)), "apply_counts", uniforms.size(), "delivery_id", delivery, "uniforms", counts);
    }

    private int myTeam(Req r) { return J.i(need(membership(r.uid()), "跑团"), "team_id"); }

    /** The team, when the user is its captain or an admin. */
    private JsonObject managed(Req r, int teamId) {
        JsonObject t = team(teamId), m = membership(r.uid());
        if (m == null || J.i(m, "team_id") != teamId || J.i(m, "role") == 0) throw fail("只有队长或管理员可以操作");
        return t;
    }

    private JsonObject setRole(Req r, int role) {
        int teamId = J.i(need(membership(r.uid()), "跑团"), "team_id");
        if (J.i(membership(r.uid()), "role") != CAPTAIN) throw fail("只有队长可以设置管理员");
        JsonObject m = need(db.first("members", "team_id", teamId, "user_id", r.i("user_id")), "队员");
        if (J.i(m, "role") != CAPTAIN) m.addProperty("role", role);
        return new JsonObject();
    }

    private boolean gagged(int uid) {
        JsonObject g = db.first("gags", "user_id", uid);
        return g != null && J.l(g, "until") > System.currentTimeMillis();
    }

    private List<JsonObject> members(int teamId, String keyWord) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : db.find("members", "team_id", teamId)) if (nick(user(J.i(m, "user_id"))).contains(keyWord)) out.add(m);
        out.sort((a, b) -> J.i(a, "role") == J.i(b, "role") ? J.i(a, "id") - J.i(b, "id") : J.i(a, "role") == CAPTAIN ? -1
                : J.i(b, "role") == CAPTAIN ? 1 : J.i(b, "role") - J.i(a, "role"));
        return out;
    }

    private JsonObject memberPage(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : members(team(r.i("id")).get("id").getAsInt(), r.s("key_word"))) {
            JsonObject mj = memberJson(user(J.i(m, "user_id")), m);
            mj.addProperty("is_attent", follows(r.uid(), J.i(m, "user_id")));
            mj.addProperty("is_gag", gagged(J.i(m, "user_id")));
            out.add(mj);
        }
        if (r.i("sort_type") == 1 || "total_mileage".equals(r.s("sort"))) {
            out.sort(Comparator.comparingDouble((JsonObject x) -> (r.i("sort_state") == 1 ? 1 : -1) * J.d(x, "total_mileage")));
        }
        return J.page(out, r);
    }

    /** Teams with their distance from the asked lat/lon, nearest first. */
    private List<JsonObject> teamsByDistance(Req r) {
        double lat = r.d("lat", J.d(r.body(), "lat")), lon = r.d("lon", J.d(r.body(), "lon"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : db.all("teams")) {
            JsonObject c = J.copy(t);
            c.addProperty("distance", lat == 0 && lon == 0 ? 0 : J.round(km(lat, lon, J.d(t, "lat"), J.d(t, "lon")), 2));
            out.add(c);
        }
        out.sort(Comparator.comparingDouble(x -> J.d(x, "distance")));
        return out;
    }

    private boolean inRegion(JsonObject t, JsonObject q, Req r) {
        for (String k : new String[]{"province_id", "city_id", "district_id"}) {
            int want = r != null ? r.i(k) : J.i(q, k);
            if (want > 0 && J.i(t, k) != want) return false;
        }
        return true;
    }

    /** Team.NearBy, with the sort keys. */
    private List<JsonObject> nearBy(Req r, List<JsonObject> teams) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : teams) {
            int id = J.i(t, "id"), members = db.find("members", "team_id", id).size();
            double km = teamKm(id);
            out.add(J.o("id", id, "is_auth", false, "name", J.s(t, "name"), "district", J.s(t, "district"), "avatar", J.s(t, "avatar"),
                    "coordinates", J.o("lat", J.d(t, "lat"), "lon", J.d(t, "lon")), "dsc", J.s(t, "dsc"), "member_num", members,
                    "avg_mileage", members == 0 ? 0 : J.round(km / members, 2), "total_mileage", km,
                    "synthetical_value", (int) Math.round(km + members)));
        }
        return out;
    }

    private JsonObject details(JsonObject t, Req r) {
        int id = J.i(t, "id");
        List<JsonObject> ms = db.find("members", "team_id", id);
        JsonArray avatars = new JsonArray(), photoList = new JsonArray(), homePhotos = new JsonArray(), rank = new JsonArray();
        for (JsonObject m : ms) avatars.add(J.s(user(J.i(m, "user_id")), "avatar"));
        List<JsonObject> photos = newestFirst(db.find("photos", "team_id", id));
        for (int i = 0; i < photos.size() && i < 9; i++) {
            photoList.add(J.s(photos.get(i), "image"));
            homePhotos.add(J.o("image", J.s(photos.get(i), "image"), "thumbnail", J.s(photos.get(i), "image")));
        }
        List<JsonObject> notices = newestFirst(db.find("notices", "team_id", id));
        List<JsonObject> acts = newestFirst(db.find("activities", "team_id", id));
        JsonObject latest = null;
        if (!acts.isEmpty()) {
            JsonObject a = activityJson(acts.get(0), r);
            latest = J.o("title", J.s(a, "title"), "start_time", J.s(a, "start_time"), "end_time", J.s(a, "end_time"),
                    "is_apply", J.b(a, "is_apply"), "thumbnail", J.s(a, "image"), "activity_state", J.i(a, "activity_state"),
                    "applyCount", J.i(a, "applyCount"), "type_name", J.s(a, "activity_type_name"), "activityCount", acts.size(), "id", J.i(a, "id"));
        }
        List<JsonObject> byKm = new ArrayList<>();
        long since = RunRoutes.periodStart(System.currentTimeMillis(), java.util.Calendar.MONTH);
        for (JsonObject m : ms) {
            JsonObject u = user(J.i(m, "user_id"));
            double km = 0;
            for (JsonObject run : runs(J.i(u, "id"))) if (J.l(run, "start_time") >= since) km += J.d(run, "distance");
            byKm.add(J.o("no", 0, "nick_name", nick(u), "distance", J.round(km, 2), "avatar", J.s(u, "avatar"), "user_id", J.i(u, "id"), "sex", J.i(u, "sex")));
        }
        byKm.sort(Comparator.comparingDouble(x -> -J.d(x, "distance")));
        for (int i = 0; i < byKm.size() && i < 3; i++) {
            byKm.get(i).addProperty("no", i + 1);
            rank.add(byKm.get(i));
        }
        double km = teamKm(id);
        JsonObject mine = db.first("members", "team_id", id, "user_id", r.uid());
        int medals = 0;
        for (JsonElement e : db.catalogue("team_medals")) if (km >= J.d(e.getAsJsonObject(), "num")) medals++;
        return J.o("id", String.valueOf(id), "team_uuid", String.valueOf(id), "name", J.s(t, "name"), "is_auth", false,
                "total_mileage", J.fmt(km), "total_mileages", J.fmt(km), "total_photo_num", photos.size(), "medals_num", medals,
                "photo_list", photoList, "team_notice_content", notices.isEmpty() ? "" : J.s(notices.get(0), "content"),
                "team_notice_num", notices.size(), "homePhotoVOs", homePhotos, "photo_num", photos.size(), "place", J.s(t, "place"),
                "repertory_count", 0, "team_activity_count", acts.size(), "dsc", J.s(t, "dsc"), "fund", 0, "created_at", J.s(t, "created_at"),
                "avatar", J.s(t, "avatar"), "member_num", ms.size(), "member_avatars", avatars, "province", J.s(t, "province"),
                "city", J.s(t, "city"), "district", J.s(t, "district"), "address", J.s(t, "address"),
                "captain_id", String.valueOf(J.i(t, "captain_id")), "coordinates", J.o("lat", J.d(t, "lat"), "lon", J.d(t, "lon")),
                "invite_url", "http://" + r.host + "/invite?team_id=" + id + "&invite_code=" + J.s(r.user, "invite_code"), "avg_mileage", ms.isEmpty() ? 0 : J.round(km / ms.size(), 2), "synthetical_value", (int) Math.round(km + ms.size()),
                "popular_value", ms.size(), "level", 0, "medalsVOs", new JsonArray(), "teamActivity", latest, "rankList", rank,
                "role", mine == null ? 0 : J.i(mine, "role"), "rank", teamRank(id), "chat_id", J.s(t, "chat_id"));
    }

    private JsonObject noticeJson(JsonObject n) {
        JsonObject u = user(J.i(n, "created_user_id")), m = membership(J.i(u, "id"));
        return J.o("team_notice_id", J.i(n, "id"), "content", J.s(n, "content"), "team_id", J.i(n, "team_id"), "is_delete", 0,
                "created_user_id", J.i(u, "id"), "nick_name", nick(u), "role", m != null && J.i(m, "role") == CAPTAIN ? "队长" : "管理员",
                "updated_at", J.s(n, "updated_at"), "team_notice_num", db.find("notices", "team_id", J.i(n, "team_id")).size());
    }

    private JsonObject photoJson(JsonObject p) {
        return J.o("team_photo_id", J.i(p, "id"), "team_id", J.i(p, "team_id"), "team_activity_id", J.i(p, "team_activity_id"),
                "image", J.s(p, "image"), "image_type", J.i(p, "image_type"), "thumbnail", J.s(p, "image"), "is_delete", 0, "view_count", 0,
                "created_user_id", J.i(p, "created_user_id"), "created_at", J.s(p, "created_at"), "updated_at", J.s(p, "created_at"),
                "share_image", J.s(p, "image"));
    }

    private JsonObject activity(int id) { return need(db.get("activities", id), "活动"); }

    private static long ms(JsonObject a, String longKey, String textKey) {
        if (J.l(a, longKey) > 0) return J.l(a, longKey);
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(J.s(a, textKey)).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** TeamActionDetail / TeamActionDownload: the stored event, its state and its sign-ups, seen by r's user. */
    private JsonObject activityJson(JsonObject a, Req r) {
        int id = J.i(a, "id");
        long start = ms(a, "startTime", "start_time"), end = ms(a, "endTime", "end_time"), now = System.currentTimeMillis();
        int state = J.b(a, "shut") ? 3 : now < start ? 0 : end > 0 && now > end ? 2 : 1;
        List<JsonObject> sus = db.find("signups", "activity_id", id);
        JsonObject mine = db.first("signups", "activity_id", id, "user_id", r.uid());
        JsonArray avatars = new JsonArray(), photos = new JsonArray();
        for (JsonObject su : sus) avatars.add(J.s(user(J.i(su, "user_id")), "avatar"));
        for (JsonObject p : db.find("photos", "team_activity_id", id)) {
            photos.add(J.o("image", J.s(p, "image"), "thumbnail", J.s(p, "image"), "team_photo_id", J.i(p, "id")));
        }
        String typeName = "";
        for (JsonElement e : db.catalogue("activity_types")) {
            if (J.i(e.getAsJsonObject(), "activity_type_id") == J.i(a, "activity_type_id")) typeName = J.s(e.getAsJsonObject(), "activity_type_name");
        }
        JsonObject out = J.copy(a);
        J.put(out, J.o("id", id, "team_activity_id", id, "type", J.i(a, "type"), "start_time", start == 0 ? "" : J.date(start, "yyyy-MM-dd HH:mm"),
                "end_time", end == 0 ? "" : J.date(end, "yyyy-MM-dd HH:mm"), "startTime", start, "endTime", end,
                "signupEndTime", J.l(a, "signupEndTime"), "signup_end_time", J.l(a, "signupEndTime") == 0 ? "" : J.date(J.l(a, "signupEndTime"), "yyyy-MM-dd HH:mm"),
                "signup_start_time", J.s(a, "signup_start_time"), "activity_time", start == 0 ? "" : J.date(start, "yyyy-MM-dd HH:mm"),
                "lat", J.s(a, "lat"), "lon", J.s(a, "lon"), "is_delete", 0, "activity_type_name", typeName, "audit_status", 1, "limit_num", 0,
                "activity_state", state, "applyCount", sus.size(), "signup_cout", sus.size(), "is_apply", mine != null,
                "is_sign", mine != null && J.b(mine, "signed"), "avatars", avatars, "team_photos", photos, "share_url", "http://" + r.host + "/team/activity?team_activity_id=" + id,
                "cover_image", J.s(a, "image"), "imagev2", J.s(a, "image"), "signUp_name", "", "signUp_value", "",
                "signUpInfos", mine != null && J.a(mine, "signUpInfos").size() > 0 ? J.a(mine, "signUpInfos") : J.a(a, "signUpInfos")));
        return out;
    }

    List<JsonObject> nearbyActions(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : newestFirst(db.all("activities"))) {
            JsonObject t = db.get("teams", J.i(a, "team_id"));
            if (t == null || (r.i("city_id") > 0 && J.i(t, "city_id") != r.i("city_id"))) continue;
            JsonObject j = activityJson(a, r);
            out.add(J.o("team_id", J.i(a, "team_id"), "title", J.s(j, "title"), "activity_state", J.i(j, "activity_state"),
                    "activity_type_name", J.s(j, "activity_type_name"), "team_activity_id", J.i(j, "id"), "image", J.s(j, "image"),
                    "end_time", J.s(j, "end_time"), "start_time", J.s(j, "start_time"), "address", J.s(j, "address"),
                    "signup_cout", J.i(j, "signup_cout")));
        }
        return out;
    }

    private JsonObject roleJson(JsonObject role) {
        return J.o("history_state", 0, "role_id", J.i(role, "id"), "role_name", J.s(role, "role_name"), "state", J.i(role, "state"),
                "team_id", J.i(role, "team_id"));
    }

    private JsonObject relayJson(JsonObject e, int viewer) {
        int id = J.i(e, "id");
        long end = J.l(e, "ctime") + J.i(e, "day") * 86_400_000L;
        return J.o("id", String.valueOf(id), "member_count", db.find("relay_joins", "relay_id", id).size(),
                "status", System.currentTimeMillis() < end ? 1 : 2, "day", J.i(e, "day"), "title", J.s(e, "title"),
                "description", J.s(e, "description"), "end_date", J.date(end, "yyyy-MM-dd HH:mm:ss"),
                "team_member_num", db.find("members", "team_id", J.i(e, "team_id")).size(), "created_at", J.s(e, "created_at"),
                "is_join", db.first("relay_joins", "relay_id", id, "user_id", viewer) != null);
    }
}
