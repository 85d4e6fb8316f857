// Stand-in for the app's REST backend: sign-in, profile and settings, points, invites, follows,
// friends, nearby users, steps, check-ins, wallet and identity (wallet pays nothing out).
package com.alrevo.run.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Registers handlers on the given BackendServer, one per method and path, each reading request
 * values through r and keeping all state as JSON records in db tables (sms_codes, users, follows,
 * friend_requests, friends, steps, checkins, giftbag_draws, cards, id_auths) or as properties on
 * the signed-in user object. Sign-in needs two calls in order: validCode stores a fresh six-digit
 * code for the phone, and signIn accepts it only if its ctime is under five minutes old, then
 * removes it. Charm figures are computed on each request from the charm_tasks catalogue and
 * existing rows, and gift bag states come from this month's check-ins and draws.
 */
final class UserRoutes extends Routes {
    private static final String U = "/wm-run-web", N = "/wm-news-web", A = "/wm-app-web", M = "/wm-newmall-web",
            D = "/wm-intelligentDevice-web";
    private static final int INVITE = 4;
    private final SecureRandom random = new SecureRandom();

    @Override
    void routes(BackendServer s) {
        // Sign-in: the code stands in for the SMS gateway and is only logged.
        s.on("GET", U + "/open/validCode", r -> {
            String phone = r.s("phone");
            if (phone.isEmpty()) throw fail("请输入手机号");
            String code = String.format("%06d", random.nextInt(1000000));
            db.remove("sms_codes", "phone", phone);
            db.add("sms_codes", J.o("phone", phone, "code", code));
            System.out.println("SMS code for " + phone + ": " + code);
            return new BackendServer.Ok(J.o("msg", "验证码已发送", "code", ""), "验证码已发送");
        });
        s.on("POST", U + "/open/signIn", r -> {
            JsonObject sms = db.first("sms_codes", "phone", r.s("phone"), "code", r.s("valid_code"));
            if (sms == null || System.currentTimeMillis() - J.l(sms, "ctime") > 5 * 60_000L) {
                throw fail("验证码错误");
            }
            db.all("sms_codes").remove(sms);
            JsonObject u = db.first("users", "phone", r.s("phone"));
            if (u == null) {
                u = db.add("users", J.o("phone", r.s("phone"), "created_at", J.now()));
                u.addProperty("invite_code", Long.toString(J.i(u, "id") * 7919L + 78364164096L, 36).toUpperCase());
            }
            // third_party_id: the id thirdPartyLogin gave an unbound WeChat account, bound to this user now.
            JsonObject wx = r.has("third_party_id") ? db.first("wechat_accounts", "bind_id", r.s("third_party_id")) : null;
            if (wx != null && boundTo(J.s(wx, "openid")) == null) bindWechat(u, wx);
            return signIn(u);
        });
        // The access token must be the one the WeChat stand-in gave for the open id. An account bound to
        // no user gets a user with no nick_name whose id the phone sign-in sends back as third_party_id.
        s.on("POST", U + "/open/thirdPartyLogin", r -> {
            JsonObject wx = OutsideRoutes.wechatAccount(db, r.s("access_token"), r.s("open_id"));
            if (wx == null) throw fail("微信授权失败");
            JsonObject u = boundTo(r.s("open_id"));
            if (u != null) return signIn(u);
            if (!wx.has("bind_id")) wx.addProperty("bind_id", UUID.randomUUID().toString().replace("-", ""));
            return new BackendServer.Ok(J.o("id", J.s(wx, "bind_id"), "nick_name", ""), "请验证手机号，绑定后用微信登录");
        });
        s.on("POST", U + "/wmapp/user/bindThirdParty", r -> {
            if (boundTo(r.s("open_id")) != null) throw fail("该账号已被绑定");
            JsonObject wx = OutsideRoutes.wechatAccount(db, r.s("access_token"), r.s("open_id"));
            if (wx != null) {
                bindWechat(r.user, wx);
                return userJson(r.user);
            }
            JsonArray ps = J.a(r.user, "providers");
            ps.add(J.o("provider", r.s("provider"), "avatar_url", "", "open_id", r.s("open_id")));
            r.user.add("providers", ps);
            return userJson(r.user);
        });
        s.on("GET", U + "/wmapp/user/profile", r -> userJson(r.user));
        s.on("POST", U + "/wmapp/user/updateUserInfo", r -> {
            for (String k : new String[]{"nick_name", "sex", "birthday", "avatar", "address", "city_id", "weight", "height", "size",
                    "dsc", "bg", "wechat_number", "is_accept_protocol", "city"}) {
                if (r.p.containsKey(k)) r.user.addProperty(k, k.equals("avatar") || k.equals("bg") ? fileUrl(r, r.s(k)) : r.s(k));
            }
            return userJson(r.user);
        });
        s.on("POST", U + "/wmapp/user/saveUserSetting", r -> {
            J.put(settings(r.user), r.body());
            return settingJson(r.user);
        });
        s.on("GET", U + "/wmapp/user/getUserSetting", r -> settingJson(r.user));
        s.on("GET", U + "/wmapp/user/myUserinfo", r -> userInfo(r, r.user, r.uid()));
        s.on("GET", U + "/wmapp/user/otherUserinfo", r -> userInfo(r, need(user(r.i("user_id")), "用户"), r.uid()));
        s.on("GET", U + "/wmapp/user/monthIntegral", r -> content(r.uid(), 0));
        s.on("GET", N + "/social/list", r -> content(r.uid(), SOCIAL));
        s.on("GET", U + "/wmapp/user/integralList", r -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject p : newestFirst(db.find("points", "user_id", r.uid()))) {
                if (r.i("type") == 1 ? J.d(p, "integral") < 0 : J.d(p, "integral") > 0) {
                    list.add(J.o("description", J.s(p, "description"), "kindDes", J.s(p, "description"),
                            "integral", J.i(p, "integral"), "created_at", J.s(p, "created_at"), "kind", J.i(p, "kind")));
                }
            }
            JsonObject page = J.page(list, r);
            long month = monthStart(), today = dayStart(System.currentTimeMillis());
            return J.o("has_more", J.b(page, "hasNextPage"), "list", page.get("list"), "month", (int) gained(r.uid(), 0, month),
                    "integral", (int) points(r.uid(), 0, 0), "yestoday",
                    (int) (gained(r.uid(), 0, today - 86_400_000L) - gained(r.uid(), 0, today)));
        });
        s.on("GET", U + "/wmapp/user/auth_code", r -> {
            String code = UUID.randomUUID().toString().replace("-", "");
            db.add("auth_codes", J.o("user_id", r.uid(), "auth_code", code));
            return J.o("auth_code", code);
        });
        // show_impresses: the tags the user shows; my_impresses: the ones offered to pick from.
        s.on("GET", N + "/wmapp/news/impress/impresslist", r -> J.o("show_impresses", J.a(r.user, "impresses"),
                "my_impresses", db.catalogue("impresses")));
        s.on("POST", N + "/wmapp/news/impress/addimpress", r -> {
            JsonArray tags = new JsonArray();
            for (String t : r.s("impresses").split(",")) if (!t.trim().isEmpty()) tags.add(t.trim());
            r.user.add("impresses", tags);
            return tags;
        });

        // Invites: each user has a code; binding one records who invited whom and earns the inviter the rule's points.
        s.on("GET", U + "/wmapp/user/shareInviteUser", r -> J.o("dsc", J.s(r.user, "dsc"), "nick_name", nick(r.user),
                "sex", J.i(r.user, "sex"), "avatar", J.s(r.user, "avatar"), "url", inviteUrl(r, r.user),
                "user_invite_share_icon", J.s(J.obj(db.content, "invite_share"), "icon"),
                "user_invite_share_content", J.s(J.obj(db.content, "invite_share"), "content"),
                "user_invite_share_title", J.s(J.obj(db.content, "invite_share"), "title")));
        s.on("GET", U + "/wmapp/user/shareInvite", r -> J.o("url", inviteUrl(r, r.user)));
        s.on("GET", U + "/wmapp/user/inviteInfo", r -> {
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject u : db.find("users", "invited_by", r.uid())) {
                items.add(J.o("user_id", J.i(u, "id"), "nick_name", nick(u), "created_at", J.s(u, "created_at"),
                        "team_union_state", 0, "avatar", J.s(u, "avatar")));
            }
            return J.o("inviteList", J.page(items, Math.max(1, r.i("pages", 1)), r.i("page_size", 10) <= 0 ? 10 : r.i("page_size", 10)),
                    "inviteCount", items.size(), "inviteRuleH5", "", "invitePoint", (int) points(r.uid(), INVITE, 0));
        });
        s.on("POST", A + "/invite/bind", r -> {
            JsonObject inviter = db.first("users", "invite_code", r.s("invite_code").toUpperCase());
            if (inviter == null || J.i(inviter, "id") == r.uid()) throw fail("邀请码无效");
            if (r.user.has("invited_by")) throw fail("已绑定过邀请码");
            r.user.addProperty("invited_by", J.i(inviter, "id"));
            award(J.i(inviter, "id"), INVITE, db.rule("invite_integral", 0), "邀请好友 " + nick(r.user));
            JsonObject t = teamOf(J.i(inviter, "id"));
            return J.o("team_id", t == null ? "" : String.valueOf(J.i(t, "id")), "need_join_team", t != null && teamOf(r.uid()) == null);
        });
        s.on("GET", A + "/invite/profile", r -> J.o("invite_code", J.s(r.user, "invite_code"),
                "total_invite_member_count", db.find("users", "invited_by", r.uid()).size(), "invite_point", (int) points(r.uid(), INVITE, 0)));

        // Charm: the data file's charm_tasks, each earning its charm per thing done (up to targer a day, or once).
        s.on("GET", U + "/wmapp/user/getCharmLogList", r -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject c : charmRecords(r.uid())) {
                if ((r.i("year") == 0 || J.i(c, "year") == r.i("year")) && (r.i("month") == 0 || J.i(c, "month") == r.i("month"))) list.add(c);
            }
            return J.page(list, Math.max(1, r.i("pages", 1)), r.i("page_size", 10) <= 0 ? 10 : r.i("page_size", 10));
        });
        s.on("GET", U + "/wmapp/user/getCharmToday", r -> {
            long now = System.currentTimeMillis();
            String today = J.date(now, "yyyy-MM-dd"), yesterday = J.date(now - 86_400_000L, "yyyy-MM-dd");
            int sum = 0, yest = 0, month = 0;
            for (JsonObject c : charmRecords(r.uid())) {
                sum += J.i(c, "charm");
                if (J.s(c, "date").equals(yesterday)) yest += J.i(c, "charm");
                if (J.s(c, "date").startsWith(today.substring(0, 8))) month += J.i(c, "charm");
            }
            JsonArray once = new JsonArray(), daily = new JsonArray();
            for (JsonElement e : db.catalogue("charm_tasks")) {
                JsonObject t = e.getAsJsonObject();
                int num = 0;
                for (long at : charmDone(r.uid(), J.i(t, "type"))) if (J.b(t, "once") || J.date(at, "yyyy-MM-dd").equals(today)) num++;
                num = Math.min(num, J.i(t, "targer"));
                (J.b(t, "once") ? once : daily).add(J.o("button", num >= J.i(t, "targer") ? "已完成" : J.s(t, "button"), "num", num,
                        "targer", J.i(t, "targer"), "tip", J.s(t, "tip"), "type", J.i(t, "type"), "typeName", J.s(t, "typeName")));
            }
            return J.o("currMonth", month, "oneTime", once, "sumCharm", sum, "today", daily, "yesterday", yest);
        });

        // Follows.
        s.on("GET", N + "/wmapp/news/attent/addattent", r -> {
            int to = r.i("attent_id");
            need(user(to), "用户");
            if (to == r.uid()) throw fail("不能关注自己");
            if (!follows(r.uid(), to)) db.add("follows", J.o("user_id", r.uid(), "attent_id", to, "created_at", J.now()));
            return new BackendServer.Ok(new JsonObject(), "关注成功");
        });
        s.on("GET", N + "/wmapp/news/attent/delattent", r -> {
            db.remove("follows", "user_id", r.uid(), "attent_id", r.i("attent_id"));
            return new BackendServer.Ok(new JsonObject(), "已取消关注");
        });
        for (String p : new String[]{"myattent", "myattentv2"}) {
            s.on("GET", N + "/wmapp/news/attent/" + p, r -> follows(r, db.find("follows", "user_id", r.uid()), "attent_id"));
        }
        for (String p : new String[]{"attentme", "attentmev2"}) {
            s.on("GET", N + "/wmapp/news/attent/" + p, r -> follows(r, db.find("follows", "attent_id", r.uid()), "user_id"));
        }

        // Friends: a request, then a confirmation makes the friendship both ways.
        s.on("POST", A + "/friend", r -> {
            int to = r.i("uuid");
            need(user(to), "用户");
            if (to == r.uid() || friends(r.uid(), to)) throw fail("已经是好友");
            db.remove("friend_requests", "user_id", r.uid(), "friend_id", to);
            db.add("friend_requests", J.o("user_id", r.uid(), "friend_id", to, "created_at", J.now()));
            return new JsonObject();
        });
        s.on("GET", A + "/friend", r -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject q : newestFirst(db.find("friend_requests", "friend_id", r.uid()))) {
                JsonObject u = user(J.i(q, "user_id"));
                list.add(J.o("message_type", 0, "time", J.l(q, "ctime"), "message_id", String.valueOf(J.i(q, "id")),
                        "avatar", J.s(u, "avatar"), "title", nick(u), "content", "请求加你为好友", "abstract_content", "",
                        "id", String.valueOf(J.i(q, "id")), "type", "friend", "message", "请求加你为好友", "belong", "", "moment_id", "",
                        "status", "invite", "name", nick(u), "user_id", String.valueOf(J.i(u, "id")), "url", ""));
            }
            return J.page(list, r);
        });
        s.on("POST", A + "/friend/confirm", r -> {
            int from = r.i("friend_id");
            JsonObject q = need(db.first("friend_requests", "user_id", from, "friend_id", r.uid()), "好友请求");
            db.all("friend_requests").remove(q);
            if (!"false".equals(r.s("allow")) && !friends(from, r.uid())) {
                db.add("friends", J.o("user_id", from, "friend_id", r.uid()));
                db.add("friends", J.o("user_id", r.uid(), "friend_id", from));
            }
            return new JsonObject();
        });
        s.on("DELETE", A + "/friend", r -> {
            db.remove("friends", "user_id", r.uid(), "friend_id", r.i("friend_id"));
            db.remove("friends", "user_id", r.i("friend_id"), "friend_id", r.uid());
            return new JsonObject();
        });
        s.on("GET", A + "/friend/list", r -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject f : db.find("friends", "user_id", r.uid())) {
                JsonObject u = user(J.i(f, "friend_id"));
                if (nick(u).contains(r.s("key_word"))) list.add(memberJson(u, membership(J.i(u, "id"))));
            }
            return J.page(list, r);
        });
        s.on("GET", A + "/friend/{id}", r -> {
            JsonObject u = need(user(r.i("id")), "用户");
            return memberJson(u, membership(J.i(u, "id")));
        });
        s.on("GET", A + "/friend/search", r -> {
            JsonObject u = need(db.first("users", "phone", r.s("phone")), "用户");
            return J.o("nick_name", nick(u), "id", String.valueOf(J.i(u, "id")), "avatar", J.s(u, "avatar"), "pinyin", "",
                    "created_at", J.s(u, "created_at"), "total_mileage", J.d(totals(J.i(u, "id")), "km"));
        });
        s.on("POST", A + "/friend/search/new", r -> {
            JsonObject q = r.body();
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject u : db.all("users")) {
                int uid = J.i(u, "id");
                String name = J.s(q, "team_name"), phone = J.s(q, "phone");
                if (uid == r.uid() || !nick(u).contains(name) || !J.s(u, "phone").contains(phone)) continue;
                if (J.i(q, "sex") != 2 && J.i(u, "sex") != J.i(q, "sex")) continue;
                double dist = J.has(u, "lat") && J.d(q, "lat") != 0 ? km(J.d(q, "lat"), J.d(q, "lon"), J.d(u, "lat"), J.d(u, "lon")) : 0;
                int fans = db.find("follows", "attent_id", uid).size();
                list.add(J.o("attent_by_count", fans, "attent_by_count_str", String.valueOf(fans), "avatar", J.s(u, "avatar"),
                        "distance", J.fmt(dist), "distance_str", J.fmt(dist), "is_attent", follows(r.uid(), uid),
                        "lat", J.d(u, "lat"), "lon", J.d(u, "lon"), "sex", J.i(u, "sex"), "user_id", uid, "nick_name", nick(u),
                        "dsc", J.s(u, "dsc"), "is_join", membership(uid) != null));
            }
            return J.page(list, Math.max(1, J.i(q, "pageNum")), J.i(q, "pageSize") <= 0 ? 10 : J.i(q, "pageSize"));
        });

        // Positions and nearby users.
        s.on("GET", U + "/wmapp/nearby/syncPosition", r -> {
            r.user.addProperty("lat", r.d("lat", 0));
            r.user.addProperty("lon", r.d("lon", 0));
            r.user.addProperty("adcode", r.s("adcode"));
            return new JsonObject();
        });
        s.on("GET", U + "/wmapp/nearby/users", r -> {
            List<JsonObject> near = new ArrayList<>();
            for (JsonObject u : db.all("users")) {
                if (J.i(u, "id") == r.uid() || !J.has(u, "lat") || (r.i("sex") > 0 && J.i(u, "sex") != r.i("sex"))) continue;
                double dist = km(r.d("lat", 0), r.d("lon", 0), J.d(u, "lat"), J.d(u, "lon"));
                int fans = db.find("follows", "attent_id", J.i(u, "id")).size();
                near.add(J.o("user_id", J.i(u, "id"), "avatar", J.s(u, "avatar"), "nick_name", nick(u), "sex", J.i(u, "sex"),
                        "attention", fans, "attentionStr", String.valueOf(fans), "distance", J.round(dist, 2), "distanceStr", J.fmt(dist)));
            }
            near.sort((a, b) -> Double.compare(J.d(a, "distance"), J.d(b, "distance")));
            return J.page(near, r).get("list");
        });

        // Steps: one row per user and day; the target is kept on the user.
        s.on("POST", D + "/wmapp/walk/setAppStep", r -> {
            JsonObject day = stepDay(r.uid(), System.currentTimeMillis());
            int add = Math.max(0, r.i("appStep") - J.i(day, "app_step"));
            day.addProperty("app_step", Math.max(J.i(day, "app_step"), r.i("appStep")));
            return J.o("app_step", J.i(day, "app_step"), "shoe_Step", J.i(day, "shoe_step"), "step_add", add, "step_integral", "0");
        });
        s.on("GET", D + "/wmapp/walk/getLastDayAppStep", r -> {
            JsonObject day = stepDay(r.uid(), System.currentTimeMillis() - 86_400_000L);
            return J.o("app_step", J.i(day, "app_step"), "shoe_step", J.i(day, "shoe_step"), "walk_tip", new JsonArray(),
                    "walk_tip_top", new JsonArray(), "last_sync_time", J.s(day, "last_sync_time"));
        });
        s.on("POST", D + "/wmapp/walk/setTarget", r -> {
            r.user.addProperty("step_target", r.i("target"));
            return J.o("target", r.i("target"));
        });
        s.on("GET", D + "/wmapp/walk/getTarget", r -> J.o("target", r.user.has("step_target") ? J.i(r.user, "step_target") : 7130));

        // Check-ins: one per user and day; points by the data file's rule "signin_integral".
        String reg = N + "/wmapp/news/signin/";
        s.on("GET", reg + "home", r -> {
            JsonArray avatars = new JsonArray();
            for (JsonObject c : db.find("checkins", "day", J.date(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                avatars.add(J.s(user(J.i(c, "user_id")), "avatar"));
            }
            Calendar now = Calendar.getInstance();
            JsonArray log = checkinLog(r.uid(), now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
            JsonArray strip = new JsonArray();
            for (int d = 1; d <= now.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
                JsonObject got = null;
                for (JsonElement e : log) if (J.i(e.getAsJsonObject(), "time_day") == d) got = e.getAsJsonObject();
                strip.add(got != null ? got : J.o("integral", (int) db.rule("signin_integral", 0), "is_giftbag", 0, "is_month", 1,
                        "state", d < now.get(Calendar.DAY_OF_MONTH) ? 2 : 0, "time_day", String.valueOf(d), "time_month", now.get(Calendar.MONTH) + 1));
            }
            return J.o("month_integral", String.valueOf((int) points(r.uid(), SIGNIN, monthStart())), "signin_num", log.size(),
                    "bag_day", bagDay(log.size()), "backgrounds", "", "continuous_cur", streak(r.uid()), "is_signin", checkin(r.uid(), 0) != null,
                    "card_image", "", "avatars", avatars, "giftbags", giftbags(r.uid(), log.size()), "signin_log", strip);
        });
        // A gift bag opens once this month's check-ins reach its condition; it is drawn once a month.
        s.on("GET", reg + "giftbag", r -> {
            JsonObject bag = null;
            for (JsonElement e : giftbags(r.uid(), checkinLog(r.uid(), field(System.currentTimeMillis(), Calendar.YEAR),
                    field(System.currentTimeMillis(), Calendar.MONTH)).size())) {
                if (J.i(e.getAsJsonObject(), "id") == r.i("id")) bag = e.getAsJsonObject();
            }
            if (need(bag, "礼包").get("state").getAsInt() != 1) throw fail(J.i(bag, "state") == 2 ? "礼包已领取" : "签到天数不足");
            JsonArray prizes = J.a(bag, "prizes");
            JsonObject prize = prizes.get(new java.util.Random().nextInt(prizes.size())).getAsJsonObject();
            db.add("giftbag_draws", J.o("user_id", r.uid(), "bag_id", J.i(bag, "id"), "month", monthStart(), "prize", prize));
            award(r.uid(), SIGNIN, J.i(prize, "integral"), "签到礼包");
            // The six cards show the drawn prize among the bag's five others.
            JsonArray others = prizes.deepCopy();
            others.remove(prize);
            return J.o("prize_list", others, "prize", prize);
        });
        s.on("GET", reg + "add", r -> {
            if (checkin(r.uid(), 0) != null) throw fail("今天已经签到过了");
            int points = (int) db.rule("signin_integral", 0);
            db.add("checkins", J.o("user_id", r.uid(), "day", J.date(System.currentTimeMillis(), "yyyy-MM-dd"), "integral", points));
            award(r.uid(), SIGNIN, points, "签到");
            return J.o("integral", points, "time_day", field(System.currentTimeMillis(), Calendar.DAY_OF_MONTH));
        });
        s.on("GET", reg + "sharedata", r -> J.o("total_mileage", J.d(totals(r.uid()), "km"), "continuous_cur", streak(r.uid()),
                "share_image", "", "statements", ""));
        s.on("GET", reg + "signin_log", r -> {
            Calendar now = Calendar.getInstance();
            return checkinLog(r.uid(), r.i("time_year", now.get(Calendar.YEAR)), r.i("time_month", now.get(Calendar.MONTH) + 1));
        });

        // Competition sign-up profile and club cards: kept on the user (a card brings no benefits).
        String sw = "/wm-signup-web/competition/";
        s.on("POST", sw + "modifysignupuser", r -> {
            // state 0 carries the sign-up person, state 1 the delivery details: each keeps the other part.
            String[] part = J.i(r.body(), "state") == 0 ? new String[]{"uname", "sex", "phone"}
                    : new String[]{"size", "recipients", "recipients_phone", "recipients_address"};
            JsonObject card = J.obj(r.user, "event_card");
            for (String k : part) if (r.body().has(k)) card.add(k, r.body().get(k));
            r.user.add("event_card", card);
            return 1;
        });
        s.on("GET", sw + "queryuserinfo", r -> J.put(J.o("state", 0, "uname", "", "sex", 0, "phone", J.s(r.user, "phone"), "size", "", "recipients", "",
                "recipients_phone", "", "recipients_address", ""), J.obj(r.user, "event_card")));
        s.on("GET", U + "/wmapp/cludcard/band", r -> {
            if (r.s("card_no").isEmpty()) throw fail("请输入卡号");
            db.remove("cards", "user_id", r.uid(), "card_id", r.i("card_id"));
            db.add("cards", J.o("user_id", r.uid(), "card_id", r.i("card_id"), "card_no", r.s("card_no"), "created_at", J.now()));
            return new JsonObject();
        });
        s.on("GET", U + "/wmapp/cludcard/mycard", r -> {
            // The data file's club cards, each marked bound (is_band 1, with its number) once the user bound it.
            JsonArray cards = new JsonArray();
            for (JsonElement e : db.catalogue("club_cards")) {
                JsonObject card = J.copy(e.getAsJsonObject()), c = db.first("cards", "user_id", r.uid(), "card_id", J.i(card, "card_id"));
                card.addProperty("is_band", c == null ? 0 : 1);
                card.addProperty("card_no", c == null ? "" : J.s(c, "card_no"));
                cards.add(card);
            }
            return J.o("apply_for", "", "mycard", cards);
        });

        // Wallet and identity: nothing is paid out, a submitted identity check stays submitted (state 1).
        s.on("GET", M + "/wmapp/account/idAuthState", r -> {
            JsonObject a = db.first("id_auths", "user_id", r.uid());
            JsonObject out = J.o("front_image", "", "back_image", "", "name", "", "nationality", "", "num", "", "sex", "", "birth", "",
                    "start_date", "", "end_date", "", "issue", "", "state", 0);
            return a == null ? out : J.put(out, a);
        });
        s.on("POST", M + "/wmapp/account/idImageAuth", r -> {
            JsonObject a = idAuth(r.uid());
            J.put(a, r.body());
            boolean front = !J.s(a, "front_image").isEmpty(), back = !J.s(a, "back_image").isEmpty();
            return J.o("front_success", front, "back_success", back, "name", "", "nationality", "", "num", "", "sex", "", "birth", "",
                    "start_date", "", "end_date", "", "issue", "", "address", "");
        });
        s.on("POST", M + "/wmapp/account/idAuth", r -> {
            JsonObject a = J.put(idAuth(r.uid()), r.body());
            a.addProperty("state", 1);
            return J.o("state", 1);
        });
        s.on("GET", M + "/wmapp/account/info", r -> {
            JsonObject a = db.first("id_auths", "user_id", r.uid());
            return J.o("red_package", "0.00", "cash", "0.00", "dsc_h5", "", "withdrawTip", "", "id_auth", a == null ? 0 : J.i(a, "state"),
                    "bind_state", J.a(r.user, "providers").size() > 0 ? 1 : 0, "drawings_open", 0, "use_tip", "", "use_jump_title", "",
                    "use_jump_share", 0, "use_jump_type", 0, "use_jump_url", "", "use_jump_icon", "", "use_jump_content", "",
                    "money", "0.00", "freeze_cash", "0.00");
        });
        s.on("GET", M + "/wmapp/account/list", r -> J.page(new ArrayList<JsonElement>(), r));
        s.on("GET", M + "/wmapp/account/months", r -> new JsonArray());
        s.on("GET", M + "/wmapp/account/drawingsdetail", r -> J.o("phone", J.s(r.user, "phone"), "open_id", "", "user_id", r.uid(),
                "nick_name", nick(r.user), "avatar", J.s(r.user, "avatar"), "is_mitigate", 0, "profit", 0, "cash", "0.00"));
        s.on("POST", M + "/wmapp/account/drawings", r -> { throw fail("提现暂未开通"); });
        s.on("GET", M + "/wmapp/account/submit", r -> { throw fail("提现暂未开通"); });
    }

    /** The link an invite QR code carries: this server's invite page with the user's invite code. */
    private static String inviteUrl(Req r, JsonObject u) {
        return "http://" + r.host + "/invite?invite_code=" + J.s(u, "invite_code");
    }

    /** login_times counts the sign-ins before this one (0 on the first). */
    private JsonObject signIn(JsonObject u) {
        if (u.has("token")) u.addProperty("login_times", J.i(u, "login_times") + 1);
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return userJson(u);
    }

    /**
     * Binds a WeChat account to a user; a user with no name takes the WeChat user info's, so a WeChat
     * sign-in (which reads a user with no name as unbound) signs it in.
     */
    private void bindWechat(JsonObject u, JsonObject wx) {
        JsonArray ps = J.a(u, "providers");
        ps.add(J.o("provider", "weixin", "avatar_url", J.s(wx, "headimgurl"), "open_id", J.s(wx, "openid")));
        u.add("providers", ps);
        if (nick(u).isEmpty()) u.addProperty("nick_name", J.s(wx, "account"));
    }

    /** The user a third-party open id is bound to, or null. */
    private JsonObject boundTo(String openId) {
        for (JsonObject u : db.all("users")) {
            for (JsonElement p : J.a(u, "providers")) if (J.s(p.getAsJsonObject(), "open_id").equals(openId)) return u;
        }
        return null;
    }

    private JsonObject settings(JsonObject u) {
        if (!u.has("settings")) u.add("settings", new JsonObject());
        return u.getAsJsonObject("settings");
    }

    private JsonObject settingJson(JsonObject u) {
        JsonObject st = settings(u), out = J.o("id", J.i(u, "id"), "user_id", J.i(u, "id"));
        for (String k : new String[]{"voice", "warm_before", "warm_end", "lock_screen", "voice_type", "voice_rate_type", "voice_rate",
                "msg_attent", "msg_community", "msg_system"}) {
            out.addProperty(k, J.i(st, k));
        }
        return out;
    }

    private JsonObject userInfo(Req r, JsonObject u, int viewer) {
        int uid = J.i(u, "id");
        JsonObject tot = totals(uid), t = teamOf(uid);
        JsonArray team = new JsonArray();
        if (t != null) {
            double dist = J.has(u, "lat") && J.has(t, "lat") ? km(J.d(u, "lat"), J.d(u, "lon"), J.d(t, "lat"), J.d(t, "lon")) : 0;
            team.add(J.o("membercount", db.find("members", "team_id", J.i(t, "id")).size(), "total_mileage", teamKm(J.i(t, "id")),
                    "distance", J.round(dist, 2), "dsc", J.s(t, "dsc"), "is_auth", false, "name", J.s(t, "name"), "team_id", J.i(t, "id"),
                    "location", J.s(t, "address"), "avatar", J.s(t, "avatar")));
        }
        long today = dayStart(System.currentTimeMillis());
        JsonArray medals = medals(r, uid, false);
        List<JsonObject> charm = charmRecords(uid);
        return J.o("uinfo", J.o("charm", charm.isEmpty() ? 0 : J.i(charm.get(0), "totalCharm"), "dsc", J.s(u, "dsc"), "bg", J.s(u, "bg"), "signature", J.s(u, "dsc"), "level", 0,
                "sex", J.i(u, "sex"), "location", J.s(u, "city"), "nick_name", nick(u), "infoComplete", !nick(u).isEmpty(),
                "avatar", J.s(u, "avatar")),
                "moment_count", db.find("moments", "user_id", uid).size(), "medal_count", medals.size(), "medals", medals,
                "attention", J.o("fan", db.find("follows", "attent_id", uid).size(), "is_attention", follows(viewer, uid),
                        "attention", db.find("follows", "user_id", uid).size()),
                "run", J.o("total_mileage", J.d(tot, "km"), "total_time", J.d(tot, "secs") * 1000, "total_kcal", J.i(tot, "kcal"),
                        "run_times", J.i(tot, "count")),
                "label", J.a(u, "impresses"), "team", team, "is_friend", friends(viewer, uid),
                "inviteCount", db.find("users", "invited_by", uid).size(),
                "integral", J.o("month", (int) gained(uid, 0, monthStart()),
                        "yestoday", (int) (gained(uid, 0, today - 86_400_000L) - gained(uid, 0, today))),
                "teamUnionMap", J.o("teamUnionDis", 0.0, "getTeamUnion", false));
    }

    /** When the user did each thing that a charm task of this type counts (ms). */
    private List<Long> charmDone(int uid, int type) {
        List<JsonObject> rows = new ArrayList<>();
        if (type == 2) rows = db.find("moments", "user_id", uid);
        if (type == 3) rows = db.find("praises", "user_id", uid);
        if (type == 4) rows = db.find("replies", "user_id", uid);
        if (type == 5) {
            for (JsonObject m : db.find("moments", "user_id", uid)) {
                for (JsonObject p : db.find("praises", "moment_id", J.i(m, "id"))) if (J.i(p, "user_id") != uid) rows.add(p);
            }
        }
        if (type == 7) rows = db.find("follows", "attent_id", uid);
        if (type == 8) rows = runs(uid);
        if (type == 10) rows = db.find("members", "user_id", uid);
        List<Long> out = new ArrayList<>();
        for (JsonObject x : rows) out.add(J.l(x, "ctime"));
        out.sort(null);
        return out;
    }

    /** Charm records (CharmRecordDataBean shape), newest first: what each task earned each day. */
    private List<JsonObject> charmRecords(int uid) {
        java.util.Map<String, JsonObject> recs = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
        java.util.Map<String, Integer> months = new java.util.HashMap<>();
        int sum = 0;
        for (JsonElement e : db.catalogue("charm_tasks")) {
            JsonObject t = e.getAsJsonObject();
            java.util.Map<String, Integer> counted = new java.util.HashMap<>();
            for (long at : charmDone(uid, J.i(t, "type"))) {
                String day = J.date(at, "yyyy-MM-dd"), limitKey = J.b(t, "once") ? "" : day;
                if (counted.merge(limitKey, 1, Integer::sum) > J.i(t, "targer")) continue;
                JsonObject rec = recs.computeIfAbsent(day + " " + J.i(t, "type"), k -> J.o("year", field(at, Calendar.YEAR),
                        "month", field(at, Calendar.MONTH), "type", J.i(t, "type"), "typeDes", J.s(t, "typeName"), "date", day, "charm", 0));
                rec.addProperty("charm", J.i(rec, "charm") + J.i(t, "charm"));
                months.merge(day.substring(0, 7), J.i(t, "charm"), Integer::sum);
                sum += J.i(t, "charm");
            }
        }
        List<JsonObject> out = new ArrayList<>(recs.values());
        for (JsonObject rec : out) {
            rec.addProperty("monthChram", months.get(J.s(rec, "date").substring(0, 7)));
            rec.addProperty("totalCharm", sum);
        }
        return out;
    }

    /** User.Content: the points of each of the last six months, oldest first. */
    private JsonObject content(int uid, int kind) {
        JsonArray plot = new JsonArray();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(monthStart());
        c.add(Calendar.MONTH, -5);
        for (int i = 0; i < 6; i++) {
            long from = c.getTimeInMillis();
            c.add(Calendar.MONTH, 1);
            plot.add((int) (gained(uid, kind, from) - gained(uid, kind, c.getTimeInMillis())));
        }
        return J.o("history_data", new JsonArray(), "plot_data", plot);
    }

    private JsonObject follows(Req r, List<JsonObject> rows, String key) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject f : newestFirst(rows)) list.add(fansJson(user(J.i(f, key)), r.uid()));
        return J.page(list, r);
    }

    private JsonObject stepDay(int uid, long ms) {
        String day = J.date(ms, "yyyy-MM-dd");
        JsonObject d = db.first("steps", "user_id", uid, "day", day);
        return d != null ? d : db.add("steps", J.o("user_id", uid, "day", day, "app_step", 0, "shoe_step", 0));
    }

    private JsonObject checkin(int uid, int daysAgo) {
        return db.first("checkins", "user_id", uid, "day", J.date(System.currentTimeMillis() - daysAgo * 86_400_000L, "yyyy-MM-dd"));
    }

    private int streak(int uid) {
        int n = checkin(uid, 0) != null ? 0 : 1;
        int count = 0;
        while (checkin(uid, n++) != null) count++;
        return count;
    }

    private JsonArray checkinLog(int uid, int year, int month) {
        JsonArray out = new JsonArray();
        String prefix = String.format("%04d-%02d-", year, month);
        for (JsonObject c : db.find("checkins", "user_id", uid)) {
            if (J.s(c, "day").startsWith(prefix)) {
                out.add(J.o("integral", J.i(c, "integral"), "is_giftbag", 0, "is_month", 1, "state", 1,
                        "time_day", String.valueOf(Integer.parseInt(J.s(c, "day").substring(8))), "time_month", month));
            }
        }
        return out;
    }

    private JsonObject idAuth(int uid) {
        JsonObject a = db.first("id_auths", "user_id", uid);
        return a != null ? a : db.add("id_auths", J.o("user_id", uid, "state", 0));
    }

    static long monthStart() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(System.currentTimeMillis()));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** The data file's gift bags with this user's state: 0 closed, 1 open to draw, 2 drawn (named by its prize). */
    JsonArray giftbags(int uid, int checkins) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.catalogue("giftbags")) {
            JsonObject bag = e.getAsJsonObject().deepCopy();
            JsonObject drawn = db.first("giftbag_draws", "user_id", uid, "bag_id", J.i(bag, "id"), "month", monthStart());
            bag.addProperty("state", drawn != null ? 2 : checkins >= J.i(bag, "condition") ? 1 : 0);
            if (drawn != null) {
                JsonObject prize = drawn.getAsJsonObject("prize");
                bag.addProperty("name", J.s(prize, "name"));
                bag.addProperty("prize_type", J.i(prize, "prize_type"));
            }
            out.add(bag);
        }
        return out;
    }

    /** Check-ins still needed for the next gift bag of the month, 0 when none is left. */
    int bagDay(int checkins) {
        int days = 0;
        for (JsonElement e : db.catalogue("giftbags")) {
            int left = J.i(e.getAsJsonObject(), "condition") - checkins;
            if (left > 0 && (days == 0 || left < days)) days = left;
        }
        return days;
    }
}
