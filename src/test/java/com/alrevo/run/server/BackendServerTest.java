/*
 * Tests the backend server over real HTTP on loopback, with one server started before the class
 * and closed after it. Each test signs in its own phone number to keep its data apart from the
 * others'. Requests go through call, which sends a form or JSON body with an Auth-Token header and
 * returns the status with the parsed JSON body; ok requires HTTP 200 and body code 1. Sign-in
 * reads the six-digit SMS code the server prints to standard output, captured by redirecting
 * System.out around the request.
 */
package com.alrevo.run.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The backend stand-in's own rules, through HTTP to an in-process server on a free loopback port. */
public class BackendServerTest {
    /**
     * Shared by all tests, so users and runs from one test stay on the server for the others.
     */
    private static BackendServer server;

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system choose a free port, and port() reports the one chosen.
        server = BackendServer.start(0, null, null);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /** Status and parsed body of one request; form is sent as a urlencoded body, json as JSON. */
    private static Object[] call(String method, String path, String token, String form, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod(method);
        // Left off when token is null, so requests can be made with no token at all.
        if (token != null) c.setRequestProperty("Auth-Token", token);
        // form wins if both are given; with neither, no body is sent.
        String body = form != null ? form : json;
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", form != null ? "application/x-www-form-urlencoded" : "application/json");
            try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        int status = c.getResponseCode();
        // Error statuses carry their body on the error stream; either way it is parsed as a JSON
        // object, so a reply that is not JSON fails here.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Object[]{status, new JsonParser().parse(new String(BackendServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject()};
        }
    }

    private static JsonObject ok(Object[] res) {
        assertEquals(200, res[0]);
        JsonObject body = (JsonObject) res[1];
        // The body goes into the failure message, so a wrong code shows the server's reply.
        assertEquals(body.toString(), 1, body.get("code").getAsInt());
        return body;
    }

    /** Asks for a code, reads it from the log line, as the SMS gateway would deliver it. */
    private static String smsCode(String phone) throws IOException {
        // System.out is swapped for a buffer only around the request and restored in finally, even
        // if the request fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            ok(call("GET", "/wm-run-web/open/validCode?phone=" + phone + "&code_type=1", null, null, null));
        } finally {
            System.setOut(out);
        }
        // Takes exactly six digits after this phone's label; if no line matches, the test fails
        // with the captured log as its message.
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(log.toString("UTF-8"));
        assertTrue(log.toString("UTF-8"), m.find());
        return m.group(1);
    }

    private static String signIn(String phone) throws IOException {
        String code = smsCode(phone);
        // third_party_id is sent empty, and the token is taken from the response's data.
        return ok(call("POST", "/wm-run-web/open/signIn", null, "phone=" + phone + "&valid_code=" + code + "&third_party_id=", null))
                .getAsJsonObject("data").get("token").getAsString();
    }

    @Test
    public void signInChecksTheLoggedCodeAndCreatesTheUserOnce() throws IOException {
        String code = smsCode("13900000001");
        // Picks six digits that differ from the real code, so the wrong-code case can't match by
        // chance.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("验证码错误", ((JsonObject) call("POST", "/wm-run-web/open/signIn", null, "phone=13900000001&valid_code=" + wrong, null)[1]).get("msg").getAsString());

        JsonObject user = ok(call("POST", "/wm-run-web/open/signIn", null, "phone=13900000001&valid_code=" + code, null)).getAsJsonObject("data");
        assertEquals("13900000001", user.get("phone").getAsString());
        // obind comes back true for a user signed in by phone.
        assertTrue(user.get("obind").getAsBoolean());
        assertFalse(user.get("token").getAsString().isEmpty());
        // A code is good for one sign-in only.
        assertEquals("验证码错误", ((JsonObject) call("POST", "/wm-run-web/open/signIn", null, "phone=13900000001&valid_code=" + code, null)[1]).get("msg").getAsString());

        // A later sign-in with a fresh code returns the same id, so the user was created only
        // once.
        String token = signIn("13900000001");
        JsonObject again = ok(call("GET", "/wm-run-web/wmapp/user/profile", token, null, null)).getAsJsonObject("data");
        assertEquals(user.get("id").getAsString(), again.get("id").getAsString());
    }

    @Test
    public void missingOrWrongTokenIsRefusedWith401() throws IOException {
        // No token and an unknown token must get the same refusal.
        for (String token : new String[]{null, "not-a-token"}) {
            Object[] res = call("GET", "/wm-run-web/wmapp/user/profile", token, null, null);
            assertEquals(401, res[0]);
            assertEquals(1001, ((JsonObject) res[1]).get("code").getAsInt());
            assertEquals(2, ((JsonObject) res[1]).get("tips").getAsInt());
        }
    }

    @Test
    public void savedRunIsListedAndTotalled() throws IOException {
        String token = signIn("13900000002");
        // Starts one hour back; the second save's start is 1 ms later, so it counts as a separate
        // run.
        long start = System.currentTimeMillis() - 3_600_000L;
        String run = "distance=5.5&duration=1800&pace=327&kcal=320&start_time=" + start
                + "&trkseg=%5B%5D&is_overspeed=0&min_pace=300&max_pace=360&pacelist=%5B%5D&sign=&step_detail=%5B%5D&chip_id=&skycon=&termp=";
        String uuid = ok(call("POST", "/wm-run-web/wmapp/runRecord/saveRunRecord", token, run, null)).getAsJsonObject("data").get("uuid").getAsString();
        // Only two values change: distance=5.5 becomes 2.5 and start_time moves on by 1 ms.
        ok(call("POST", "/wm-run-web/wmapp/runRecord/saveRunRecord", token, run.replace("=5.5", "=2.5").replace("=" + start, "=" + (start + 1)), null));
        // The same start time again is a duplicate.
        assertEquals(-119993, ((JsonObject) call("POST", "/wm-run-web/wmapp/runRecord/saveRunRecord", token, run, null)[1]).get("code").getAsInt());

        JsonArray records = ok(call("GET", "/wm-run-web/wmapp/runstatistics/record?year=0&month=0&pages=0&page_size=0&chip_id=&type=0", token, null, null))
                .getAsJsonObject("data").getAsJsonArray("records");
        assertEquals(2, records.size());
        // The first save, which has the earlier start, is listed second.
        assertEquals(uuid, records.get(1).getAsJsonObject().get("uuid").getAsString());

        JsonObject info = ok(call("GET", "/wm-run-web/wmapp/user/queryUserRunInfo", token, null, null)).getAsJsonObject("data");
        // 5.5 km plus 2.5 km gives 8.0.
        assertEquals(8.0, info.get("total_mileage").getAsDouble(), 1e-9);
        assertEquals(2, info.get("run_times").getAsInt());
        JsonObject home = ok(call("GET", "/wm-news-web/home/get?lat=0&lng=0&moment_time=0", token, null, null)).getAsJsonObject("data");
        // The home feed gives the run count as a string.
        assertEquals("2", home.get("total_run_times").getAsString());
    }

    @Test
    public void listsArePaged() throws IOException {
        String token = signIn("13900000003");
        // Creates twelve moments, m0 to m11, in order and with JSON bodies.
        for (int i = 0; i < 12; i++) ok(call("POST", "/wm-news-web/moment/create", token, null, "{\"mtype\":1,\"content\":\"m" + i + "\"}"));
        String uid = ok(call("GET", "/wm-run-web/wmapp/user/profile", token, null, null)).getAsJsonObject("data").get("id").getAsString();

        // With newest first, page 1 of size 5 holds m11 down to m7.
        JsonObject first = ok(call("GET", "/wm-news-web/moment/listv2?pageNum=1&pageSize=5&user_id=" + uid, token, null, null)).getAsJsonObject("data");
        assertEquals(12, first.get("total").getAsInt());
        assertEquals(5, first.getAsJsonArray("list").size());
        assertTrue(first.get("isHasNextPage").getAsBoolean());
        assertEquals("m11", first.getAsJsonArray("list").get(0).getAsJsonObject().get("content").getAsString());

        // Page 3 starts at the 11th of the 12 moments, leaving 2, with no page after it.
        JsonObject last = ok(call("GET", "/wm-news-web/moment/listv2?pageNum=3&pageSize=5&user_id=" + uid, token, null, null)).getAsJsonObject("data");
        assertEquals(2, last.getAsJsonArray("list").size());
        assertFalse(last.get("isHasNextPage").getAsBoolean());
        assertNotEquals(first.getAsJsonArray("list").get(0), last.getAsJsonArray("list").get(0));
    }
}
