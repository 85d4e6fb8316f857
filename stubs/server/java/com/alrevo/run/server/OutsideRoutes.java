// Stand-in for the two outside web APIs the app calls besides its backend, served by the same process:
// WeChat's sign-in (code -> access token and open id, user info) under /weixin/ and the AMap web API's
// reverse geocode under /amap/. The app reaches them through the system properties
// wechat.api.base.url and map.api.base.url.
package com.alrevo.run.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class OutsideRoutes extends Routes {
    @Override
    void routes(BackendServer s) {
        // A code names its WeChat account by its text up to the first "." ("li.1" and "li.2" are two
        // codes of "li"); each account keeps one open id and one access token.
        s.on("GET", "/weixin/sns/oauth2/access_token", r -> {
            String account = r.s("code").split("\\.")[0];
            if (account.isEmpty()) return new BackendServer.Raw(J.o("errcode", 40029, "errmsg", "invalid code"));
            JsonObject a = db.first("wechat_accounts", "account", account);
            if (a == null) {
                a = db.add("wechat_accounts", J.o("account", account, "openid", "o" + UUID.randomUUID().toString().replace("-", ""),
                        "access_token", UUID.randomUUID().toString().replace("-", ""), "headimgurl", ""));
            }
            return new BackendServer.Raw(J.o("access_token", J.s(a, "access_token"), "expires_in", 7200, "openid", J.s(a, "openid"), "scope", "snsapi_userinfo"));
        });
        s.on("GET", "/weixin/sns/userinfo", r -> {
            JsonObject a = wechatAccount(db, r.s("access_token"), r.s("openid"));
            if (a == null) return new BackendServer.Raw(J.o("errcode", 40001, "errmsg", "invalid credential"));
            return new BackendServer.Raw(J.o("openid", J.s(a, "openid"), "nickname", J.s(a, "account"), "sex", 0,
                    "headimgurl", J.s(a, "headimgurl"), "privilege", new JsonArray()));
        });

        // Reverse geocode: the district of the data file's regions whose centre is nearest to "lon,lat".
        s.on("GET", "/amap/v3/geocode/regeo", r -> {
            String[] at = r.s("location").split(",");
            double lon = Double.parseDouble(at[0]), lat = Double.parseDouble(at[1]), best = Double.MAX_VALUE;
            JsonObject answer = null;
            for (JsonElement p : db.catalogue("regions")) {
                for (JsonElement c : J.a(p.getAsJsonObject(), "cities")) {
                    for (JsonElement d : J.a(c.getAsJsonObject(), "districts")) {
                        JsonObject po = p.getAsJsonObject(), co = c.getAsJsonObject(), dis = d.getAsJsonObject();
                        double km = km(lat, lon, J.d(dis, "lat"), J.d(dis, "lon"));
                        if (km >= best) continue;
                        best = km;
                        String city = J.s(co, "name").equals(J.s(po, "name")) ? "" : J.s(co, "name");
                        answer = J.o("formatted_address", J.s(po, "name") + city + J.s(dis, "name") + J.s(dis, "street"),
                                "addressComponent", J.o("country", "中国", "province", J.s(po, "name"), "city", J.s(co, "name"),
                                        "citycode", J.s(co, "citycode"), "district", J.s(dis, "name"), "adcode", J.s(dis, "adcode"),
                                        "township", "", "streetNumber", J.o("street", J.s(dis, "street"), "number", "")));
                    }
                }
            }
            if (answer == null) return new BackendServer.Raw(J.o("status", "0", "info", "NO_REGIONS", "infocode", "30001"));
            return new BackendServer.Raw(J.o("status", "1", "info", "OK", "infocode", "10000", "regeocode", answer));
        });
    }

    /** The WeChat account an access token was given for with this open id, or null. */
    static JsonObject wechatAccount(Store db, String accessToken, String openId) {
        return accessToken.isEmpty() ? null : db.first("wechat_accounts", "access_token", accessToken, "openid", openId);
    }
}
