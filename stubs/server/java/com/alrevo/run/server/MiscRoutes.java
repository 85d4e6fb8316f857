// Stand-in for the app's REST backend: uploads and files, addresses, payment (always unpaid),
// regions, topics, and the reads answered from the data file's catalogues.
package com.alrevo.run.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class MiscRoutes extends Routes {
    private static final String M = "/wm-newmall-web/wmapp/mall/address";

    @Override
    void routes(BackendServer s) {
        // Uploads (the UpYun stand-in posts here): multipart field "file", optional "save-key".
        s.on("POST", "/upload", r -> {
            byte[] bytes = r.files.get("file");
            if (bytes == null) throw new BackendServer.Fail(400, 0, 0, "missing multipart field file");
            String key = r.s("save-key").replace("\\", "/").replaceAll("(^|/)\\.\\.(?=/|$)", "").replaceFirst("^/+", "");
            if (key.isEmpty()) {
                String name = r.s("file.filename");
                key = UUID.randomUUID().toString().replace("-", "") + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            }
            File f = new File(db.filesDir, key);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), bytes);
            String url = fileUrl(r, key);
            JsonObject out = BackendServer.envelope(1, 0, "", J.o("url", url));
            out.addProperty("url", url);
            return new BackendServer.Raw(out);
        });
        s.on("GET", "/files", r -> {
            File f = new File(db.filesDir, r.path.substring("/files/".length()));
            if (!f.getCanonicalPath().startsWith(db.filesDir.getCanonicalPath()) || !f.isFile()) throw new BackendServer.Fail(404, 0, 0, "no file");
            String type = URLConnection.guessContentTypeFromName(f.getName());
            return new BackendServer.Raw(BackendServer.read(f), type == null ? "application/octet-stream" : type);
        });
        // Placeholder pictures the data file names: placeholder/<RRGGBB>.png is a square of that one colour.
        s.on("GET", "/files/placeholder/{name}", r -> {
            int rgb = Integer.parseInt(r.s("name").replace(".png", ""), 16);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, rgb);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            return new BackendServer.Raw(png.toByteArray(), "image/png");
        });

        // Addresses: one default per user.
        s.on("GET", M + "/list", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : db.find("addresses", "user_id", r.uid())) if (J.b(a, "isDefault")) out.add(addressJson(a));
            for (JsonObject a : db.find("addresses", "user_id", r.uid())) if (!J.b(a, "isDefault")) out.add(addressJson(a));
            return out;
        });
        s.on("POST", M + "/add", r -> {
            JsonObject a = db.add("addresses", J.put(J.o("user_id", r.uid()), r.body()));
            a.addProperty("id", J.i(a, "id"));
            if (J.b(a, "isDefault") || db.find("addresses", "user_id", r.uid()).size() == 1) makeDefault(r, a);
            return J.o("id", J.i(a, "id"));
        });
        s.on("POST", M + "/update", r -> {
            JsonObject a = address(r, J.i(r.body(), "id"));
            J.put(a, r.body());
            if (J.b(a, "isDefault")) makeDefault(r, a);
            return J.o("id", J.i(a, "id"));
        });
        s.on("GET", M + "/detail", r -> addressJson(address(r, r.i("id"))));
        s.on("GET", M + "/getDefault", r -> {
            JsonObject a = db.first("addresses", "user_id", r.uid(), "isDefault", true);
            if (a == null) throw fail(149929, "暂无默认地址");
            return addressJson(a);
        });
        s.on("DELETE", M + "/del", r -> {
            db.all("addresses").remove(address(r, r.i("id")));
            return new JsonObject();
        });
        s.on("GET", M + "/default", r -> {
            makeDefault(r, address(r, r.i("id")));
            return new JsonObject();
        });

        // Payment: WeChat pre-orders are refused, so every order stays unpaid.
        s.on("GET", "/wm-pay-web/pay/wxpay/getWxPreOrder", r -> { throw fail("支付未开通"); });
        s.on("GET", "/wm-pay-web/pay/wxpay/getWxPayResult", r -> { throw fail("订单未支付"); });

        // Ads and news reads: none unless the data file lists them.
        s.on("GET", "/wm-news-web/wmapp/news/findhome/window", r -> {
            JsonArray ads = db.catalogue("main_ads");
            if (ads.size() == 0) throw fail("暂无");
            return ads.get(0);
        });
        // Skins: the data file's "skin"; its archive holds theme.json and a plain placeholder (a solid
        // circle) for each image the skin lists.
        s.on("GET", "/wm-run-web/open/appskin/getSkin", r -> J.o("ver", J.s(J.obj(db.content, "skin"), "ver"),
                "url", "http://" + r.host + "/wm-run-web/open/appskin/archive"));
        s.on("GET", "/wm-run-web/open/appskin/archive", r -> {
            JsonObject skin = J.obj(db.content, "skin");
            BufferedImage circle = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = circle.createGraphics();
            g.setColor(new Color(0xFF6300));
            g.fillOval(0, 0, 32, 32);
            ByteArrayOutputStream png = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            ImageIO.write(circle, "png", png);
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("theme.json"));
                zip.write(J.GSON.toJson(J.obj(skin, "theme")).getBytes(StandardCharsets.UTF_8));
                for (JsonElement image : J.a(skin, "images")) {
                    zip.putNextEntry(new ZipEntry(image.getAsString()));
                    zip.write(png.toByteArray());
                }
            }
            return new BackendServer.Raw(out.toByteArray(), "application/zip");
        });
        s.on("GET", "/wm-news-web/province/get", r -> {
            JsonArray regions = db.catalogue("regions");
            if (regions.size() == 0) throw fail("暂无地区数据");
            return J.o("version", J.s(db.content, "regions_version"), "data", regions);
        });

        s.on("GET", "/wm-activity-web/wmapp/advertis/statistics", r -> J.o("team_notice_id", J.i(db.add("ad_stats", J.o("user_id", r.uid(),
                "type", r.i("type"), "advertis_id", r.i("advertis_id"), "title", r.s("title"))), "id")));

        // Topics come from the data file; their join counts are the moments posted under them.
        s.on("GET", "/wm-news-web/wmapp/news/activity/getTopics", r -> J.page(topics(), r));
        s.on("GET", "/wm-news-web/wmapp/news/activity/topicDetails", r -> {
            for (JsonObject t : topics()) if (J.i(t, "id") == r.i("topic_id")) return t;
            throw new BackendServer.Fail(200, 1006, 1006, "话题不存在");
        });
    }

    private List<JsonObject> topics() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.catalogue("topics")) {
            JsonObject t = J.copy(e.getAsJsonObject());
            t.addProperty("topic_join_count", db.find("moments", "topic_id", J.i(t, "id")).size());
            out.add(t);
        }
        return out;
    }

    private JsonObject address(Req r, int id) {
        JsonObject a = db.get("addresses", id);
        if (a == null || J.i(a, "user_id") != r.uid()) throw fail("地址不存在");
        return a;
    }

    private void makeDefault(Req r, JsonObject a) {
        for (JsonObject o : db.find("addresses", "user_id", r.uid())) o.addProperty("isDefault", o == a);
    }

    private static JsonObject addressJson(JsonObject a) {
        return J.o("addressPost", J.s(a, "addressPost"), "city", J.s(a, "city"), "id", J.i(a, "id"), "isDefault", J.b(a, "isDefault"),
                "phoneNumber", J.s(a, "phoneNumber"), "province", J.s(a, "province"), "userName", J.s(a, "userName"),
                "adcode", J.i(a, "adcode"), "district", J.s(a, "district"));
    }
}
