/*
 * Exercises the app's Retrofit IoTShoesService interface end to end against an in-process
 * BackendServer. The class-level setup starts one server for both tests and signs a user in
 * through plain HTTP calls. It then builds the service with an OkHttp interceptor, so every
 * service call carries that user's Auth-Token. Both tests therefore share the server and the
 * signed-in user. The binding test unbinds the shoe it added, so it leaves no shoe behind for the
 * other test.
 */
package com.alrevo.run.iot;

import com.alrevo.run.api.IoTShoesService;
import com.alrevo.run.iot.model.BindRebackBean;
import com.alrevo.run.iot.model.IotMoneyInfoBean;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.model.Resp;
import com.alrevo.run.server.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shoe calls through the app's IoTShoesService against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class IotShoesServiceTest {
    /**
     * Shared by both tests: created once in start() and closed in stop().
     */
    private static BackendServer server;
    private static IoTShoesService service;

    @BeforeClass
    public static void start() throws IOException {
        // The port actually used is read back through server.port() wherever a URL is built.
        server = BackendServer.start(0, null, null);
        final String token = signIn("13900000068");
        // Adds the token header to each request the service makes, so the Retrofit calls below act
        // as the signed-in user.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain ->
                chain.proceed(chain.request().newBuilder().addHeader("Auth-Token", token).build())).build();
        // Retrofit requires the base URL to end in a slash, hence the trailing "/".
        service = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + server.port() + "/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(IoTShoesService.class);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * Sends a GET when form is null and a form-urlencoded POST otherwise, then returns the
     * response body decoded as UTF-8. For an error status, HttpURLConnection throws from
     * getInputStream, so a failed call surfaces as an IOException.
     */
    private static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod(form == null ? "GET" : "POST");
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) { os.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            return body.toString("UTF-8");
        }
    }

    /** Sign-in with the code the backend logs in place of the SMS gateway. */
    private static String signIn(String phone) throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The test reads the sign-in code from what the server prints to this JVM's System.out
        // during the request, so output is captured around that call.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            post("/wm-run-web/open/validCode?phone=" + phone + "&code_type=1", null);
        } finally {
            // Restored in finally, so a failed request does not leave later output going to the
            // capture buffer.
            System.setOut(out);
        }
        // The phone is put into the pattern unescaped, which matches here because the numbers are
        // digits only; the code is the six digits after the colon.
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(log.toString("UTF-8"));
        assertTrue(m.find());
        // Signs in with that code and pulls the token value out of the JSON answer with a regex
        // rather than a parser.
        Matcher t = Pattern.compile("\"token\"\\s*:\\s*\"([^\"]+)\"").matcher(post("/wm-run-web/open/signIn", "phone=" + phone + "&valid_code=" + m.group(1)));
        assertTrue(t.find());
        return t.group(1);
    }

    private static List<WMBleDevice> shoes() throws IOException {
        // Asserts the response code is 1, the value these tests treat as success, before handing
        // back the list.
        Resp<List<WMBleDevice>> resp = service.getShoes().execute().body();
        assertEquals(1, resp.getCode());
        return resp.getData();
    }

    @Test
    public void boundShoeIsListedRenamedAndUnbound() throws IOException {
        // Binding must succeed before the list is checked; each shoes() call below is a fresh
        // request to the backend.
        Resp<BindRebackBean> bound = service.bindDevice("C0:11:22:33:44:55", "示例智能跑鞋", 2, 7, 0).execute().body();
        assertEquals(1, bound.getCode());
        assertEquals(1, shoes().size());
        assertEquals("C0:11:22:33:44:55", shoes().get(0).getChip_id());

        assertEquals(1, service.updataShoeName("C0:11:22:33:44:55", "my shoe").execute().body().getCode());
        assertEquals("my shoe", shoes().get(0).getChip_name());

        // After unbinding, the list is expected to be empty again, so no shoe from this test is
        // left for the other one.
        assertEquals(1, service.unBind("C0:11:22:33:44:55").execute().body().getCode());
        assertTrue(shoes().isEmpty());
    }

    @Test
    public void shoeMoneyInfoAnswers() throws IOException {
        Resp<IotMoneyInfoBean> info = service.toGetIotMoneyInfo().execute().body();
        assertEquals(1, info.getCode());
        // Only checks that some data came back, not what its fields hold.
        assertTrue(info.getData() != null);
    }
}
