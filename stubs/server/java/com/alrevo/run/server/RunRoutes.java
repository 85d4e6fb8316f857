// Stand-in for the app's REST backend: run records and everything computed from them (lists,
// statistics, totals, home numbers, medals, ranks), sport plans, and shoes with their records.
package com.alrevo.run.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class RunRoutes extends Routes {
    private static final String U = "/wm-run-web", V = "/wm-activity-web", D = "/wm-intelligentDevice-web";

    @Override
    void routes(BackendServer s) {
        s.on("POST", U + "/wmapp/runRecord/saveRunRecord", r -> {
            if (db.first("runs", "user_id", r.uid(), "start_time", r.l("start_time")) != null) {
                throw fail(-119993, "该记录已上传");
            }
            JsonObject run = J.o("user_id", r.uid(), "uuid", UUID.randomUUID().toString(), "created_at", J.now());
            for (String k : new String[]{"distance", "duration", "pace", "kcal", "is_overspeed", "min_pace", "max_pace"}) {
                run.addProperty(k, r.d(k, 0));
            }
            run.addProperty("start_time", r.l("start_time"));
            for (String k : new String[]{"trkseg", "pacelist", "sign", "step_detail", "chip_id", "skycon", "termp"}) run.addProperty(k, r.s(k));
            double integral = r.i("is_overspeed") == 1 ? 0 : J.round(r.d("distance", 0) * db.rule("integral_per_km", 0), 1);
            run.addProperty("integral", integral);
            db.add("runs", run);
            award(r.uid(), RUN, integral, "跑步 " + J.fmt(r.d("distance", 0)) + "公里");
            JsonArray got = new JsonArray();
            double km = J.d(totals(r.uid()), "km");
            for (JsonElement e : db.catalogue("medals")) {
                JsonObject md = e.getAsJsonObject();
                if (km >= J.d(md, "num") && db.first("medals_got", "user_id", r.uid(), "medal_id", J.i(md, "id")) == null) {
                    db.add("medals_got", J.o("user_id", r.uid(), "medal_id", J.i(md, "id"), "run_id", J.i(run, "id"), "created_at", J.now()));
                    got.add(J.o("id", J.s(md, "id"), "name", J.s(md, "name"), "dsc", J.s(md, "dsc"), "icon", fileUrl(r, J.s(md, "icon"))));
                }
            }
            JsonObject tot = totals(r.uid());
            return J.o("total_mileage", String.valueOf(J.d(tot, "km")), "medals", got, "total_run_times", String.valueOf(J.i(tot, "count")),
                    "integral", String.valueOf(integral), "share_url", "", "uuid", J.s(run, "uuid"), "newYearTicket", 0,
                    "complete_competion", CompetitionRoutes.completed(db, run), "shoe_money", J.fmt(shoeCash(run)), "show_cash", "0", "shoe_red_package", "0",
                    "shoe_money_tip", "", "shoe_money_share_content", "", "shoe_money_share_icon", "", "shoe_money_share_title", "",
                    "shoe_money_share_url", "", "luck_image", "", "activity_code", "");
        });
        s.on("GET", U + "/wmapp/runstatistics/record", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject run : byStart(runs(r.uid()))) {
                long t = J.l(run, "start_time");
                if (r.i("year") > 0 && field(t, Calendar.YEAR) != r.i("year")) continue;
                if (r.i("month") > 0 && field(t, Calendar.MONTH) != r.i("month")) continue;
                if (r.has("chip_id") && !r.s("chip_id").equals(J.s(run, "chip_id"))) continue;
                rows.add(run);
            }
            int size = r.i("page_size") > 0 ? r.i("page_size") : 10, page = Math.max(0, r.i("pages"));
            JsonArray records = new JsonArray();
            for (int i = page * size; i < Math.min(rows.size(), (page + 1) * size); i++) records.add(recordItem(r, rows.get(i)));
            return J.o("pages", page, "pages_size", size, "records", records);
        });
        s.on("GET", U + "/wmapp/runstatistics/all", r -> {
            Map<Integer, double[]> years = new TreeMap<>();
            for (JsonObject run : runs(r.uid())) {
                long t = J.l(run, "start_time");
                if (!years.containsKey(field(t, Calendar.YEAR))) years.put(field(t, Calendar.YEAR), new double[13]);
                years.get(field(t, Calendar.YEAR))[field(t, Calendar.MONTH)] += J.d(run, "distance");
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<Integer, double[]> y : years.entrySet()) {
                JsonArray months = new JsonArray();
                for (int m = 1; m <= 12; m++) months.add(J.o("item", m, "mileage", J.round(y.getValue()[m], 2)));
                out.add(J.o("year", y.getKey(), "list", months));
            }
            return out;
        });
        s.on("GET", U + "/wmapp/runstatistics/week", r -> periods(r, Calendar.WEEK_OF_YEAR, r.i("week")));
        s.on("GET", U + "/wmapp/runstatistics/month", r -> periods(r, Calendar.MONTH, r.i("month")));
        s.on("GET", U + "/wmapp/runstatistics/year", r -> periods(r, Calendar.YEAR, 0));
        s.on("GET", U + "/wmapp/user/queryUserRunInfo", r -> {
            JsonObject tot = totals(r.uid());
            return J.o("total_mileage", J.d(tot, "km"), "today_mileage", J.d(tot, "today"), "total_time", J.round(J.d(tot, "secs") / 3600, 1),
                    "total_kcal", J.d(tot, "kcal"), "run_times", J.i(tot, "count"), "social", points(r.uid(), SOCIAL, 0),
                    "integral", points(r.uid(), 0, 0));
        });
        s.on("GET", "/wm-news-web/home/get", r -> {
            JsonObject tot = totals(r.uid()), t = teamOf(r.uid());
            boolean newMoments = false;
            for (JsonObject m : db.all("moments")) newMoments |= J.l(m, "ctime") > r.l("moment_time") && J.i(m, "user_id") != r.uid();
            return J.o("skycon", "", "team_rank", t == null ? 0 : teamRank(J.i(t, "id")),
                    "new_messages_num", db.find("friend_requests", "friend_id", r.uid()).size() + db.find("chats", "receive_id", r.uid(), "read", false).size(),
                    "has_new_moments", newMoments, "social_str", String.valueOf(points(r.uid(), SOCIAL, 0)),
                    "integral_str", String.valueOf(points(r.uid(), 0, 0)), "today_mileage", J.d(tot, "today"), "total_mileage", J.d(tot, "km"),
                    "total_run_times", String.valueOf(J.i(tot, "count")), "total_mileage_str", J.fmt(J.d(tot, "km")), "is_kicked", false,
                    "member_num", t == null ? 0 : db.find("members", "team_id", J.i(t, "id")).size());
        });
        s.on("GET", "/wm-app-admin/run/getRunDetail", r -> J.o("trkseg", J.s(need(db.first("runs", "uuid", r.s("uuid")), "记录"), "trkseg")));
        s.on("GET", U + "/wmapp/runRecord/getRunRecordInfo", r -> {
            JsonObject run = need(db.first("runs", "uuid", r.s("uuid"), "user_id", r.uid()), "记录");
            return J.o("id", J.i(run, "id"), "uuid", J.s(run, "uuid"), "distance", J.d(run, "distance"), "duration", J.i(run, "duration"),
                    "pace", J.i(run, "pace"), "min_pace", J.i(run, "min_pace"), "max_pace", J.i(run, "max_pace"), "kcal", J.i(run, "kcal"),
                    "integral", String.valueOf(J.d(run, "integral")), "is_overspeed", J.i(run, "is_overspeed"), "trkseg", J.s(run, "trkseg"),
                    "pacelist", J.s(run, "pacelist"), "start_time", String.valueOf(J.l(run, "start_time")),
                    "start_timeStr", J.date(J.l(run, "start_time"), "yyyy-MM-dd HH:mm"), "run_times", runs(r.uid()).size());
        });
        s.on("GET", "/wm-app-admin/run/getUserRunData", r -> {
            JsonObject u = need(db.first("users", "phone", r.s("phone")), "用户");
            JsonArray list = new JsonArray();
            for (JsonObject run : byStart(runs(J.i(u, "id")))) list.add(J.o("distance", J.d(run, "distance"), "uuid", J.s(run, "uuid")));
            return J.o("runList", list);
        });
        // Warm-up (type 0) and stretch (type 1) actions of the data file, with the archive of their videos.
        s.on("GET", U + "/wmapp/run_setting/getRunTeaching", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : db.catalogue("run_teaching")) if (J.i(e.getAsJsonObject(), "type") == r.i("type")) list.add(e);
            return J.o("warm_before", fileUrl(r, "teaching/warm_before.zip"), "warm_end", fileUrl(r, "teaching/warm_end.zip"), "list", list);
        });
        // The archive of one type's videos: a placeholder file under each name the list gives.
        s.on("GET", "/files/teaching/{name}", r -> {
            java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                for (JsonElement e : db.catalogue("run_teaching")) {
                    if (J.i(e.getAsJsonObject(), "type") != (r.s("name").equals("warm_end.zip") ? 1 : 0)) continue;
                    out.putNextEntry(new java.util.zip.ZipEntry(J.s(e.getAsJsonObject(), "url")));
                    out.write(("placeholder: " + J.s(e.getAsJsonObject(), "name")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            return new BackendServer.Raw(zip.toByteArray(), "application/zip");
        });
        s.on("GET", U + "/wmapp/user/queryUserMedals", r -> medals(r, r.uid(), true));
        s.on("GET", U + "/wmapp/user/queryUserMedalsV2", r -> J.o("medal_group", db.catalogue("medal_groups"), "medals", medals(r, r.uid(), true)));
        s.on("GET", V + "/wmapp/advertis/runafter", r -> { throw fail("暂无推荐"); });
        // Equipment: the data file's "equip_forms", each item unlocked when the user's total km reaches its "num".
        s.on("GET", "/wm-app-web/equip/list", r -> {
            JsonArray forms = new JsonArray();
            int got = 0;
            for (JsonElement e : db.catalogue("equip_forms")) {
                JsonArray items = equips(r, e.getAsJsonObject());
                int n = 0;
                for (JsonElement i : items) if (J.b(i.getAsJsonObject(), "bright")) n++;
                got += n;
                JsonObject f = e.getAsJsonObject();
                forms.add(J.o("id", J.i(f, "id"), "name", J.s(f, "name"), "dsc", J.s(f, "dsc"), "image", fileUrl(r, J.s(f, "image")),
                        "index", J.i(f, "index"), "couts", items.size(), "get_equip_count", n));
            }
            return J.o("equipFromVOs", forms, "share_content", "我已获得" + got + "件运动装备", "is_generate", got > 0,
                    "share_title", "我的运动装备", "share_img", "");
        });
        s.on("GET", "/wm-app-web/equip/mylist", r -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : db.catalogue("equip_forms")) if (J.i(e.getAsJsonObject(), "id") == r.i("equip_form_id")) items = equips(r, e.getAsJsonObject());
            return J.o("equipVOs", items, "nick_name", nick(r.user), "avatar", J.s(r.user, "avatar"));
        });

        // Team ranks, from the members' runs in the period.
        s.on("GET", U + "/wmapp/rank/teamWeekRank", r -> countryRank(r, Calendar.WEEK_OF_YEAR));
        s.on("GET", U + "/wmapp/rank/teamMonthRank", r -> countryRank(r, Calendar.MONTH));
        s.on("GET", U + "/wmapp/rank/teamYearRank", r -> countryRank(r, Calendar.YEAR));
        s.on("GET", U + "/wmapp/rank/teamUserRank", r -> {
            int[] periods = {Calendar.YEAR, Calendar.MONTH, Calendar.WEEK_OF_YEAR};
            long since = r.i("type") >= 0 && r.i("type") < 3 ? periodStart(System.currentTimeMillis(), periods[r.i("type")]) : 0;
            List<JsonObject> rank = new ArrayList<>();
            for (JsonObject m : db.find("members", "team_id", r.i("team_id"))) {
                JsonObject u = user(J.i(m, "user_id"));
                rank.add(J.o("no", 0, "nick_name", nick(u), "distance", kmSince(J.i(u, "id"), since), "avatar", J.s(u, "avatar"),
                        "user_id", J.i(u, "id"), "sex", J.i(u, "sex")));
            }
            rank.sort((a, b) -> Double.compare(J.d(b, "distance"), J.d(a, "distance")));
            JsonObject my = J.o("no", 0, "distance", kmSince(r.uid(), since), "avatar", J.s(r.user, "avatar"));
            for (int i = 0; i < rank.size(); i++) {
                rank.get(i).addProperty("no", i + 1);
                if (J.i(rank.get(i), "user_id") == r.uid()) my.addProperty("no", i + 1);
            }
            return J.o("my", my, "rank", J.page(rank, r));
        });

        // Sport plans: progress is computed from the runs inside the plan's dates.
        s.on("POST", V + "/wmapp/runplan/add", r -> {
            JsonObject plan = J.put(J.o("user_id", r.uid(), "prize_state", 0, "is_deleted", false), r.body());
            plan.addProperty("begin_time", time(J.s(plan, "begin_time")));
            plan.addProperty("end_time", time(J.s(plan, "end_time")) + 86_399_999L);
            // The points saved in a plan are spent now, and given back only by claiming it finished.
            int balance = (int) points(r.uid(), 0, 0);
            if (J.i(plan, "integral") > balance) throw fail("积分不足，当前积分" + balance);
            db.add("plans", plan);
            award(r.uid(), RUN, -J.i(plan, "integral"), "储蓄运动计划 " + planName(plan));
            return J.o("ret", J.i(plan, "id"));
        });
        s.on("GET", V + "/wmapp/runplan/list", r -> {
            Map<String, JsonArray> months = new LinkedHashMap<>();
            for (JsonObject p : newestFirst(db.find("plans", "user_id", r.uid()))) {
                JsonObject pj = planJson(p);
                if (r.has("state") && r.i("state") >= 0 && r.i("state") != J.i(pj, "state") && r.i("state") != 4) continue;
                String month = J.date(J.l(p, "begin_time"), "yyyy年MM月");
                if (!months.containsKey(month)) months.put(month, new JsonArray());
                months.get(month).add(pj);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> e : months.entrySet()) list.add(J.o("month", e.getKey(), "list", e.getValue()));
            return J.o("list", list);
        });
        s.on("GET", V + "/wmapp/runplan/top", r -> {
            JsonArray top = new JsonArray();
            for (JsonObject p : newestFirst(db.all("plans"))) {
                if (J.i(planJson(p), "state") != 2) continue;
                JsonObject u = user(J.i(p, "user_id"));
                top.add(J.o("nick_name", nick(u), "avatar", J.s(u, "avatar"), "runPlan_name", planName(p), "user_id", J.i(u, "id")));
            }
            return J.o("top", top);
        });
        s.on("GET", V + "/wmapp/runplan/latest", r -> {
            JsonObject latest = null;
            for (JsonObject p : newestFirst(db.find("plans", "user_id", r.uid()))) {
                if (latest == null && J.i(planJson(p), "state") <= 1) latest = planJson(p);
            }
            return J.o("plan", latest);
        });
        s.on("GET", V + "/wmapp/runplan/info", r -> J.o("plan", planJson(plan(r))));
        s.on("GET", V + "/wmapp/runplan/del", r -> {
            db.all("plans").remove(plan(r));
            return J.o("ret", r.i("id"));
        });
        s.on("POST", V + "/wmapp/runplan/getPrize", r -> {
            JsonObject p = plan(r);
            if (J.i(planJson(p), "state") != 2) throw fail("计划尚未完成");
            if (J.i(p, "prize_state") == 2) throw fail("奖励已领取");
            p.addProperty("prize_state", 2);
            p.addProperty("prize_time", J.now());
            award(r.uid(), RUN, J.i(p, "integral"), "完成运动计划，返还储蓄");
            return J.o("plan", planJson(p), "ret", "领取成功");
        });

        // Shoes: bound per user by chip id; their step records add to the day's shoe steps.
        s.on("POST", D + "/wmapp/intelligentDevice/bindShoe", r -> {
            JsonObject other = db.first("shoes", "chip_id", r.s("chip_id"));
            if (other != null && J.i(other, "user_id") != r.uid() && r.i("force") != 1) return J.o("chip_id", r.s("chip_id"), "chip_status", 1);
            if (other != null) db.all("shoes").remove(other);
            db.add("shoes", J.o("user_id", r.uid(), "chip_id", r.s("chip_id"), "chip_name", r.s("chip_name"),
                    "version", r.i("version"), "build", r.i("build")));
            return J.o("chip_id", r.s("chip_id"), "chip_status", 0);
        });
        s.on("GET", D + "/wmapp/intelligentDevice/getUserShoe", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject shoe : db.find("shoes", "user_id", r.uid())) out.add(shoeJson(shoe));
            return out;
        });
        s.on("POST", D + "/wmapp/intelligentDevice/unBindShoe", r -> {
            JsonObject shoe = need(db.first("shoes", "user_id", r.uid(), "chip_id", r.s("chip_id")), "设备");
            db.all("shoes").remove(shoe);
            return shoeJson(shoe);
        });
        s.on("POST", D + "/wmapp/intelligentDevice/updateShoeName", r -> {
            need(db.first("shoes", "user_id", r.uid(), "chip_id", r.s("chip_id")), "设备").addProperty("chip_name", r.s("chip_name"));
            return new JsonObject();
        });
        s.on("POST", D + "/wmapp/intelligentDevice/saveShoeRecord", r -> {
            JsonObject rec = db.add("shoe_records", J.o("user_id", r.uid(), "chip_id", r.s("chip_id"), "step_detail", r.s("step_detail"),
                    "step", r.i("step"), "first_point_time", r.s("first_point_time"), "last_point_time", r.s("last_point_time"),
                    "last_sync_time", J.now()));
            String day = J.date(System.currentTimeMillis(), "yyyy-MM-dd");
            JsonObject d = db.first("steps", "user_id", r.uid(), "day", day);
            if (d == null) d = db.add("steps", J.o("user_id", r.uid(), "day", day, "app_step", 0, "shoe_step", 0));
            d.addProperty("shoe_step", J.i(d, "shoe_step") + r.i("step"));
            d.addProperty("last_sync_time", J.now());
            return syncJson(rec, d);
        });
        s.on("GET", D + "/wmapp/intelligentDevice/getLastPointTime", r -> {
            List<JsonObject> recs = newestFirst(db.find("shoe_records", "user_id", r.uid(), "chip_id", r.s("chip_id")));
            JsonObject d = db.first("steps", "user_id", r.uid(), "day", J.date(System.currentTimeMillis(), "yyyy-MM-dd"));
            return syncJson(recs.isEmpty() ? J.o("chip_id", r.s("chip_id"), "step", 0) : recs.get(0), d == null ? new JsonObject() : d);
        });
        // Firmware: the newest of the data file's "shoe_firmware" (version, build, url, dsc) above the shoe's own, else its own with no url.
        s.on("GET", D + "/wmapp/intelligentDevice/shoeVersion", r -> {
            JsonObject best = J.o("version", r.i("version"), "build", r.i("build"), "url", "", "dsc", "", "is_disable", false, "is_force", false);
            for (JsonElement e : db.catalogue("shoe_firmware")) {
                JsonObject f = e.getAsJsonObject();
                if (J.i(f, "version") * 100000 + J.i(f, "build") > J.i(best, "version") * 100000 + J.i(best, "build")) best = f;
            }
            return best;
        });
        // Shoe money: runs made with a shoe (chip_id) earn the data file's shoe_money.cash_per_km; runs without one are missed.
        s.on("GET", D + "/wmapp/shoeMoney/info", r -> {
            double km = 0, today = 0, missed = 0, rate = J.d(J.obj(db.content, "shoe_money"), "cash_per_km");
            long t0 = dayStart(System.currentTimeMillis());
            for (JsonObject run : runs(r.uid())) {
                if (J.s(run, "chip_id").isEmpty()) missed += J.d(run, "distance");
                else km += J.d(run, "distance");
                if (!J.s(run, "chip_id").isEmpty() && J.l(run, "start_time") >= t0) today += J.d(run, "distance");
            }
            return J.o("total_mileage", J.fmt(missed), "day_mileage", J.round(today, 2), "money", J.fmt(km * rate), "day_money", J.round(today * rate, 2),
                    "shoe_binded", db.find("shoes", "user_id", r.uid()).isEmpty() ? 0 : 1, "tip", "", "joinDay", J.s(r.user, "created_at").split(" ")[0],
                    "today", J.date(System.currentTimeMillis(), "yyyy-MM-dd"), "run_value", J.fmt(missed * rate));
        });
        s.on("GET", D + "/wmapp/shoeMoney/list", r -> {
            double cash = 0;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject run : byStart(runs(r.uid()))) {
                if (J.s(run, "chip_id").isEmpty()) continue;
                long t = J.l(run, "start_time");
                JsonObject shoe = db.first("shoes", "user_id", r.uid(), "chip_id", J.s(run, "chip_id"));
                cash += shoeCash(run);
                list.add(J.o("id", J.i(run, "id"), "year", field(t, Calendar.YEAR), "month", field(t, Calendar.MONTH), "day", field(t, Calendar.DAY_OF_MONTH),
                        "hour", J.date(t, "HH"), "minute", J.date(t, "mm"), "distance", J.round(J.d(run, "distance"), 2),
                        "cash", J.fmt(shoeCash(run)), "red_package", "0.00", "shoe_name", shoe == null ? "" : J.s(shoe, "chip_name"), "type", 1));
            }
            return J.o("list", J.a(J.page(list, r), "list"), "info", J.o("money", J.fmt(cash), "case", J.fmt(cash), "red_package", "0.00"));
        });
    }

    /** What a run earns in shoe money: its km at the data file's shoe_money.cash_per_km when made with a shoe (chip_id), else 0. */
    private double shoeCash(JsonObject run) {
        return J.s(run, "chip_id").isEmpty() ? 0 : J.d(run, "distance") * J.d(J.obj(db.content, "shoe_money"), "cash_per_km");
    }

    /** A form's items, bright (with the day it was reached) once the user's km reached their "num". */
    private JsonArray equips(Req r, JsonObject form) {
        JsonArray out = new JsonArray();
        List<JsonObject> rs = byStart(runs(r.uid()));
        for (JsonElement e : J.a(form, "equips")) {
            JsonObject q = e.getAsJsonObject();
            String reached = "";
            double km = 0;
            for (int i = rs.size() - 1; i >= 0 && reached.isEmpty(); i--) {
                km += J.d(rs.get(i), "distance");
                if (km >= J.d(q, "num")) reached = J.date(J.l(rs.get(i), "start_time"), "yyyy-MM-dd");
            }
            out.add(J.o("id", J.i(q, "id"), "name", J.s(q, "name"), "dsc", J.s(q, "dsc"), "code", "", "image_grey", fileUrl(r, J.s(q, "image_grey")),
                    "thumbnail_grey", fileUrl(r, J.s(q, "image_grey")), "thumbnail_bright", fileUrl(r, J.s(q, "image_bright")),
                    "image_bright", fileUrl(r, J.s(q, "image_bright")), "labels_arry", J.a(q, "labels_arry"), "created_at", reached,
                    "info", "", "user_id", r.uid(), "bright", !reached.isEmpty()));
        }
        return out;
    }

    private JsonObject syncJson(JsonObject rec, JsonObject day) {
        return J.o("last_sync_time", J.s(rec, "last_sync_time"), "chip_id", J.s(rec, "chip_id"), "last_point_time", J.s(rec, "last_point_time"),
                "app_step", J.i(day, "app_step"), "step_add", J.i(rec, "step"), "shoe_step", J.i(day, "shoe_step"), "step_integral", 0.0);
    }

    private JsonObject shoeJson(JsonObject shoe) {
        int steps = 0;
        for (JsonObject rec : db.find("shoe_records", "user_id", J.i(shoe, "user_id"), "chip_id", J.s(shoe, "chip_id"))) steps += J.i(rec, "step");
        double km = 0;
        for (JsonObject run : db.find("runs", "user_id", J.i(shoe, "user_id"), "chip_id", J.s(shoe, "chip_id"))) km += J.d(run, "distance");
        return J.o("name", J.s(shoe, "chip_name"), "image", "", "step", steps, "chip_id", J.s(shoe, "chip_id"), "chip_name", J.s(shoe, "chip_name"),
                "run_light", 0, "switch_light", 0, "isConnect", false, "mileage", J.round(km, 2), "status", 4112, "state", 0);
    }

    private static List<JsonObject> byStart(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> Long.compare(J.l(b, "start_time"), J.l(a, "start_time")));
        return out;
    }

    private static String hms(double secs) {
        long s = (long) secs;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String pace(double secs, double km) {
        long p = km > 0 ? Math.round(secs / km) : 0;
        return String.format("%02d'%02d''", p / 60, p % 60);
    }

    private JsonObject recordItem(Req r, JsonObject run) {
        int uid = J.i(run, "user_id");
        long t = J.l(run, "start_time");
        int year = field(t, Calendar.YEAR), month = field(t, Calendar.MONTH), times = 0;
        double monthKm = 0, monthPoints = 0;
        for (JsonObject o : runs(uid)) {
            if (field(J.l(o, "start_time"), Calendar.YEAR) == year && field(J.l(o, "start_time"), Calendar.MONTH) == month) {
                monthKm += J.d(o, "distance");
                monthPoints += J.d(o, "integral");
                times++;
            }
        }
        JsonArray medals = new JsonArray();
        for (JsonObject g : db.find("medals_got", "run_id", J.i(run, "id"))) {
            for (JsonElement e : db.catalogue("medals")) {
                JsonObject md = e.getAsJsonObject();
                if (J.i(md, "id") != J.i(g, "medal_id")) continue;
                medals.add(J.o("id", J.i(md, "id"), "name", J.s(md, "name"), "icon", fileUrl(r, J.s(md, "icon")), "dsc", J.s(md, "dsc"), "num", J.i(md, "num"),
                        "medal_type", J.i(md, "medal_type"), "unicon", fileUrl(r, J.s(md, "unicon")), "created_at", J.l(g, "ctime"), "get", true,
                        "show_type", 0, "show_index", 0, "run_record_id", J.i(run, "id"), "get_time", J.s(g, "created_at")));
            }
        }
        JsonObject shoe = db.first("shoes", "user_id", uid, "chip_id", J.s(run, "chip_id"));
        return J.o("uuid", J.s(run, "uuid"), "duration", hms(J.d(run, "duration")), "kind", 0, "is_overSpeed", J.i(run, "is_overspeed"),
                "distance", J.d(run, "distance"), "start_time", J.date(t, "yyyy-MM-dd HH:mm"), "integral", J.d(run, "integral"),
                "year", year, "pace", J.i(run, "pace"), "run_times", times, "total_mileage", J.round(monthKm, 2), "kcal", J.i(run, "kcal"),
                "share_url", "", "month", month, "totalMileage", J.round(monthKm, 2), "totalIntegral", J.round(monthPoints, 1),
                "step_type", shoe == null ? 0 : 1, "shoe_name", shoe == null ? "" : J.s(shoe, "chip_name"),
                "match_list", new JsonArray(), "medal_list", medals, "flags", new JsonArray());
    }

    private static Calendar cal(long ms) {
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        c.setTimeInMillis(dayStart(ms));
        return c;
    }

    /** Start of the week, month or year holding ms. */
    static long periodStart(long ms, int unit) {
        Calendar c = cal(ms);
        if (unit == Calendar.WEEK_OF_YEAR) c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (unit == Calendar.MONTH || unit == Calendar.YEAR) c.set(Calendar.DAY_OF_MONTH, 1);
        if (unit == Calendar.YEAR) c.set(Calendar.MONTH, Calendar.JANUARY);
        return c.getTimeInMillis();
    }

    private double kmSince(int uid, long since) {
        double km = 0;
        for (JsonObject run : runs(uid)) if (J.l(run, "start_time") >= since) km += J.d(run, "distance");
        return J.round(km, 2);
    }

    /**
     * RecordInfoDataBean per period (week, month or year), newest first: num periods back from the
     * one given by year plus week/month (the current one when absent), each with one entry per day
     * (per month for a year).
     */
    private JsonArray periods(Req r, int unit, int index) {
        Calendar c = cal(System.currentTimeMillis());
        if (r.has("year")) {
            c.set(Calendar.YEAR, r.i("year"));
            if (unit == Calendar.MONTH && index > 0) { c.set(Calendar.DAY_OF_MONTH, 1); c.set(Calendar.MONTH, index - 1); }
            if (unit == Calendar.WEEK_OF_YEAR && index > 0) { c.set(Calendar.WEEK_OF_YEAR, index); c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); }
        }
        JsonArray out = new JsonArray();
        int n = r.i("num") > 0 ? r.i("num") : 5;
        List<JsonObject> rs = runs(r.uid());
        for (int k = 0; k < n; k++) {
            long from = periodStart(c.getTimeInMillis(), unit);
            Calendar end = cal(from);
            end.add(unit, 1);
            Calendar step = cal(from);
            int slot = unit == Calendar.YEAR ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
            double km = 0, secs = 0, kcal = 0, points = 0;
            JsonArray list = new JsonArray();
            for (int i = 1; step.getTimeInMillis() < end.getTimeInMillis(); i++) {
                long a = step.getTimeInMillis();
                step.add(slot, 1);
                double dayKm = 0;
                for (JsonObject run : rs) {
                    long t = J.l(run, "start_time");
                    if (t < a || t >= step.getTimeInMillis()) continue;
                    dayKm += J.d(run, "distance");
                    secs += J.d(run, "duration");
                    kcal += J.d(run, "kcal");
                    points += J.d(run, "integral");
                }
                km += dayKm;
                list.add(J.o("day", field(a, Calendar.DAY_OF_MONTH), "item", i, "mileage", J.round(dayKm, 2), "step", 0, "app_step", 0,
                        "shoe_step", 0, "step_integral", 0, "month", field(a, Calendar.MONTH), "year", field(a, Calendar.YEAR),
                        "runPlan_mil", 0, "runPlan_time", 0, "list", new JsonArray()));
            }
            Calendar f = cal(from);
            out.add(J.o("integral", J.round(points, 1), "year", f.get(Calendar.YEAR), "week", f.get(Calendar.WEEK_OF_YEAR),
                    "month", f.get(Calendar.MONTH) + 1, "weekZone", J.date(from, "MM.dd") + "-" + J.date(end.getTimeInMillis() - 1, "MM.dd"),
                    "monthZone", J.date(from, "yyyy.MM"), "totalMileage", J.round(km, 2), "totalTime", hms(secs), "pace", pace(secs, km),
                    "kcal", (int) kcal, "step", 0, "step_integral", 0, "list", list));
            c.setTimeInMillis(from);
            c.add(unit, -1);
        }
        return out;
    }

    /** Teams ranked by their members' km in the current period, within the asked region. */
    private JsonObject countryRank(Req r, int unit) {
        long since = periodStart(System.currentTimeMillis(), unit);
        List<JsonObject> rank = new ArrayList<>();
        for (JsonObject t : db.all("teams")) {
            if (r.i("province_id") > 0 && J.i(t, "province_id") != r.i("province_id")) continue;
            if (r.i("city_id") > 0 && J.i(t, "city_id") != r.i("city_id")) continue;
            if (r.i("district_id") > 0 && J.i(t, "district_id") != r.i("district_id")) continue;
            List<JsonObject> ms = db.find("members", "team_id", J.i(t, "id"));
            double km = 0;
            for (JsonObject m : ms) km += kmSince(J.i(m, "user_id"), since);
            rank.add(J.o("city", J.s(t, "city"), "avatar", J.s(t, "avatar"), "no", 0, "name", J.s(t, "name"), "is_auth", false,
                    "team_id", J.i(t, "id"), "distance", J.round(km, 2), "level", 0, "userCount", ms.size(), "distanceStr", J.fmt(km),
                    "avg_mileage", J.fmt(ms.isEmpty() ? 0 : km / ms.size()), "created_time", J.s(t, "created_at"),
                    "province", J.s(t, "province"), "district", J.s(t, "district")));
        }
        rank.sort((a, b) -> Double.compare(J.d(b, "distance"), J.d(a, "distance")));
        JsonObject my = J.o("no", 0, "city", "", "distance", 0.0, "is_auth", false, "name", "", "userCount", 0, "province", "",
                "avatar", "", "team_id", 0, "district", "");
        JsonObject mine = teamOf(r.uid());
        for (int i = 0; i < rank.size(); i++) {
            rank.get(i).addProperty("no", i + 1);
            if (mine != null && J.i(rank.get(i), "team_id") == J.i(mine, "id")) my = J.copy(rank.get(i));
        }
        return J.o("my", my, "rank", J.of(rank));
    }

    private JsonObject plan(Req r) {
        JsonObject p = need(db.get("plans", r.i("id")), "计划");
        if (J.i(p, "user_id") != r.uid()) throw fail("计划不存在");
        return p;
    }

    private static long time(String v) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(v).getTime();
            } catch (ParseException e2) {
                return System.currentTimeMillis();
            }
        }
    }

    private static String planName(JsonObject p) {
        return J.i(p, "target_type") == 0 ? "跑步" + J.i(p, "target_time") + "次" : "跑步" + J.i(p, "target_mil") + "公里";
    }

    /**
     * SportsProject: state 0 not begun, 1 running, 2 reached, 3 ended unreached. Target type 0 counts
     * runs (target_time of them), 1 adds km (target_mil); either counts runs of target_per_mil km or more.
     */
    private JsonObject planJson(JsonObject p) {
        long begin = J.l(p, "begin_time"), end = J.l(p, "end_time"), now = System.currentTimeMillis();
        double km = 0;
        int times = 0;
        for (JsonObject run : runs(J.i(p, "user_id"))) {
            long t = J.l(run, "start_time");
            if (t >= begin && t <= end && J.d(run, "distance") >= J.i(p, "target_per_mil")) {
                km += J.d(run, "distance");
                times++;
            }
        }
        double target = J.i(p, "target_type") == 0 ? J.i(p, "target_time") : J.i(p, "target_mil");
        double done = J.i(p, "target_type") == 0 ? times : km;
        int rate = target <= 0 ? 0 : (int) Math.min(100, done * 100 / target);
        int state = rate >= 100 ? 2 : now < begin ? 0 : now > end ? 3 : 1;
        return J.o("id", J.i(p, "id"), "name", planName(p), "begin_time", begin, "begin_time_str", J.date(begin, "yyyy.MM.dd"),
                "end_time", end, "end_time_str", J.date(end, "yyyy.MM.dd"), "complete_mil", J.round(km, 2), "integral", J.i(p, "integral"),
                "target_type", J.i(p, "target_type"), "complete_rate", rate, "target_mil", J.i(p, "target_mil"),
                "target_per_mil", J.i(p, "target_per_mil"), "target_time", J.i(p, "target_time"), "state", state,
                "complete_time", times, "is_deleted", false, "user_id", J.i(p, "user_id"), "prize_type", 2,
                "prize_state", state == 2 && J.i(p, "prize_state") != 2 ? 1 : J.i(p, "prize_state"), "prize_time", J.s(p, "prize_time"), "prize_cash", 0, "prize_cash_str", "0",
                "prize_redPackage", 0, "prize_redPackage_str", "0", "prize_integral", 0, "share_time", 0);
    }
}
