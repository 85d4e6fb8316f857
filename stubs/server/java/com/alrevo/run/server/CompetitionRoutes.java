// Stand-in for the app's REST backend: official competitions (the data file's events of kind "competition",
// each with its "items"). The sign-up page the app opens (event_url plus the auth_code it fetched) makes the
// sign-ups; a result is the user's first run in the competition's time window that covers the item's distance.
package com.alrevo.run.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class CompetitionRoutes extends Routes {
    private static final String SW = "/wm-signup-web/competition/";
    static final String PAGE = "/h5/competition/signup";

    @Override
    void routes(BackendServer s) {
        // The sign-up page: a plain form, posted back here with the auth_code that names the user.
        s.on("GET", PAGE, r -> {
            JsonObject e = competition(db, r.i("activityId")), code = db.first("auth_codes", "auth_code", r.s("auth_code"));
            if (e == null || code == null) return html(e == null ? "赛事不存在" : "请从应用内打开报名页");
            JsonObject u = user(J.i(code, "user_id")), card = J.obj(u, "event_card");
            StringBuilder f = new StringBuilder("<h3>" + esc(J.s(e, "title")) + "</h3><form method=\"post\" action=\"" + PAGE + "\">"
                    + "<input type=\"hidden\" name=\"activityId\" value=\"" + J.i(e, "id") + "\">"
                    + "<input type=\"hidden\" name=\"auth_code\" value=\"" + esc(r.s("auth_code")) + "\"><p>项目 <select name=\"itemId\">");
            for (JsonElement i : J.a(e, "items")) f.append("<option value=\"").append(J.i(i.getAsJsonObject(), "id")).append("\">")
                    .append(esc(J.s(i.getAsJsonObject(), "name"))).append("</option>");
            boolean girl = J.i(card, "sex") == 1;
            return html(f + "</select></p><p>姓名 <input name=\"uname\" required value=\"" + esc(J.s(card, "uname")) + "\"></p>"
                    + "<p>性别 <select name=\"sex\"><option value=\"0\">男</option><option value=\"1\"" + (girl ? " selected" : "") + ">女</option></select></p>"
                    + "<p>手机 <input name=\"phone\" required value=\"" + esc(card.has("phone") ? J.s(card, "phone") : J.s(u, "phone")) + "\"></p>"
                    + "<p><button type=\"submit\">报名</button></p></form>");
        });
        s.on("POST", PAGE, r -> {
            JsonObject e = competition(db, r.i("activityId")), code = db.first("auth_codes", "auth_code", r.s("auth_code"));
            if (e == null || code == null) return html(e == null ? "赛事不存在" : "请从应用内打开报名页");
            int uid = J.i(code, "user_id");
            long now = System.currentTimeMillis();
            if (now < FindRoutes.time(e, "signup_start") || now >= FindRoutes.time(e, "signup_end")) return html("不在报名时间内");
            if (item(e, r.i("itemId")) == null) return html("请选择项目");
            if (db.first("competition_signups", "user_id", uid, "activity_id", J.i(e, "id")) != null) return html("你已报名该赛事");
            db.add("competition_signups", J.o("user_id", uid, "activity_id", J.i(e, "id"), "item_id", r.i("itemId"), "uname", r.s("uname"),
                    "sex", r.i("sex"), "phone", r.s("phone"), "created_at", J.now()));
            // The sign-up person is kept on the user's competition card, as its edit screen keeps it.
            JsonObject u = user(uid), card = J.obj(u, "event_card");
            J.put(card, J.o("uname", r.s("uname"), "sex", r.i("sex"), "phone", r.s("phone")));
            u.add("event_card", card);
            return html("报名成功：" + J.s(e, "title") + " " + J.s(item(e, r.i("itemId")), "name"));
        });

        // state 0: competitions not yet ended; 1: ended. userName is the competition card's name.
        s.on("GET", SW + "getcompetelist", r -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject su : newestFirst(db.find("competition_signups", "user_id", r.uid()))) {
                JsonObject e = competition(db, J.i(su, "activity_id"));
                if (e == null || (System.currentTimeMillis() >= FindRoutes.time(e, "end_time")) != (r.i("state") == 1)) continue;
                list.add(J.o("thumbnail", J.s(e, "cover_item"), "activityName", J.s(e, "title"), "activityStartTime", J.s(e, "start_time"),
                        "activityEndTime", J.s(e, "end_time"), "activityItemName", J.s(item(e, J.i(su, "item_id")), "name"), "activityId", J.i(e, "id")));
            }
            return J.o("userName", J.s(J.obj(r.user, "event_card"), "uname"), "activitys", J.page(list, r));
        });
        // activityState 0 not started, 1 going, 2 ended; scoreStr (the run's time) once a run completed it.
        s.on("GET", SW + "getsigncard", r -> {
            JsonObject su = need(db.first("competition_signups", "user_id", r.uid(), "activity_id", r.i("activityId")), "报名信息");
            JsonObject e = need(competition(db, r.i("activityId")), "赛事"), it = item(e, J.i(su, "item_id")), run = result(db, su);
            long now = System.currentTimeMillis();
            JsonObject card = J.obj(r.user, "event_card");
            return J.o("activityProductVO", J.put(J.o("id", 0, "name", "", "des", "", "images", new JsonArray(), "price", 0), J.obj(e, "product")),
                    "activityId", J.i(e, "id"), "activityItemName", J.s(it, "name"), "activityItemImage", "", "medalImage", J.s(it, "medalImage"),
                    "score", run == null ? 0 : J.i(run, "duration"), "scoreStr", run == null ? "" : clock(J.l(run, "duration")),
                    "finishTime", run == null ? "" : J.date(J.l(run, "start_time"), "yyyy-MM-dd HH:mm"),
                    "sex", J.i(su, "sex"), "userName", J.s(su, "uname"), "phone", J.s(su, "phone"),
                    "activityState", now < FindRoutes.time(e, "start_time") ? 0 : now < FindRoutes.time(e, "end_time") ? 1 : 2,
                    "activityStartTime", J.s(e, "start_time"), "activityEndTime", J.s(e, "end_time"), "activityStartTimeV2", J.s(e, "start_time"),
                    "activityName", J.s(e, "title"), "numStr", J.fmt(J.d(it, "num")).replaceAll("\\.?0+$", ""), "signup_way", "线上报名",
                    "logisticsState", 0, "logisticsCompany", "", "logisticsNo", "", "logisticsTitle", "", "logisticsUrl", "",
                    "recipients", J.s(card, "recipients"), "recipients_phone", J.s(card, "recipients_phone"),
                    "recipients_address", J.s(card, "recipients_address"), "rankUrl", "", "activityDetailUrl", "", "resultImage", "",
                    "team_url", "", "team_title", "", "is_my_team", false);
        });
        // The certificate: a plain placeholder image kept among the server's files, named by the result.
        s.on("GET", SW + "getActivityResult", r -> {
            JsonObject su = need(db.first("competition_signups", "user_id", r.uid(), "activity_id", r.i("activityId")), "报名信息");
            JsonObject e = competition(db, r.i("activityId")), run = result(db, su);
            if (run == null) throw fail("暂无成绩");
            String key = "certificate/" + J.i(e, "id") + "-" + r.uid() + ".png";
            File f = new File(db.filesDir, key);
            if (!f.isFile()) {
                f.getParentFile().mkdirs();
                BufferedImage img = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 800; y++) for (int x = 0; x < 600; x++) img.setRGB(x, y, 0xFF6300);
                ImageIO.write(img, "png", f);
            }
            JsonObject it = item(e, J.i(su, "item_id"));
            return J.o("img", fileUrl(r, key), "userResult", J.o("nickName", J.s(su, "uname"), "finishTime", J.date(J.l(run, "start_time"), "yyyy-MM-dd HH:mm"),
                    "scoreStr", clock(J.l(run, "duration")), "activityItemName", J.s(it, "name"), "activityName", J.s(e, "title"),
                    "finishTimeStr", J.date(J.l(run, "start_time"), "yyyy-MM-dd"), "score", J.i(run, "duration"), "image", fileUrl(r, key),
                    "result_image", fileUrl(r, key), "result_image_add_data", "", "resultId", J.i(su, "id")));
        });
    }

    static JsonObject competition(Store db, int id) {
        for (JsonElement x : db.catalogue("events")) {
            JsonObject e = x.getAsJsonObject();
            if (J.i(e, "id") == id && J.s(e, "kind").equals("competition")) return e;
        }
        return null;
    }

    static JsonObject item(JsonObject e, int id) {
        for (JsonElement i : J.a(e, "items")) if (J.i(i.getAsJsonObject(), "id") == id) return i.getAsJsonObject();
        return null;
    }

    /** The run that completed a sign-up: the first (not overspeed) run in the time window as long as the item. */
    static JsonObject result(Store db, JsonObject signup) {
        JsonObject e = competition(db, J.i(signup, "activity_id")), first = null;
        double km = J.d(item(e, J.i(signup, "item_id")), "num");
        for (JsonObject run : db.find("runs", "user_id", J.i(signup, "user_id"))) {
            long t = J.l(run, "start_time");
            if (t >= FindRoutes.time(e, "start_time") && t < FindRoutes.time(e, "end_time") && J.d(run, "distance") >= km
                    && J.i(run, "is_overspeed") != 1 && (first == null || t < J.l(first, "start_time"))) first = run;
        }
        return first;
    }

    /** The competitions this run completed (RunRecords.Competition shape), for the run's save answer. */
    static JsonArray completed(Store db, JsonObject run) {
        JsonArray out = new JsonArray();
        for (JsonObject su : db.find("competition_signups", "user_id", J.i(run, "user_id"))) {
            JsonObject done = result(db, su), e = competition(db, J.i(su, "activity_id")), it = item(e, J.i(su, "item_id"));
            if (done == null || J.i(done, "id") != J.i(run, "id")) continue;
            out.add(J.o("activityId", J.i(e, "id"), "activityItemId", J.i(it, "id"), "activityItemName", J.s(it, "name"),
                    "medalImage", J.s(it, "medalImage"), "activityStartTime", J.s(e, "start_time"), "activityEndTime", J.s(e, "end_time"),
                    "activityName", J.s(e, "title"), "num", J.d(it, "num")));
        }
        return out;
    }

    private static String clock(long secs) {
        return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static BackendServer.Raw html(String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>赛事报名</title></head><body>" + (body.startsWith("<") ? body : "<p>" + esc(body) + "</p>") + "</body></html>";
        return new BackendServer.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
    }
}
