/*
 * Exercises the discovery screens against the in-process backend: topics and their moments, news
 * tabs, daily check-in and gift bags, the nationwide team ranking, and competition and nearby
 * events. Each test signs in a fresh phone, then uses the app's own API services to set up data,
 * so screens load it on their first request. Screens are opened with DiscoveryFeedTest.open, and
 * clicks are followed through TestBackend.nextStarted to check which activity and extras come
 * next. The list helper polls until a RecyclerView has rows. signUpThrough and fetch stand in for
 * the web view: they read the sign-up page's HTML and post its form over plain HTTP.
 */
package com.alrevo.run.find.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.WebViewActivity;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.find.model.bean.DiscoveryAction;
import com.alrevo.run.find.ui.action.ActionFragment;
import com.alrevo.run.find.ui.action.DiscoveryFeedTest;
import com.alrevo.run.mine.activity.PublishDynamicActivity;
import com.alrevo.run.mine.model.http.DynamicEntity;
import com.alrevo.run.server.BackendServer;
import com.alrevo.run.team.model.http.TeamActionUpload;
import com.alrevo.run.util.PreferenceManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.alrevo.run.find.ui.action.DiscoveryFeedTest.at;
import static com.alrevo.run.find.ui.action.DiscoveryFeedTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Topics, news, the daily check-in, the nationwide team ranking, events and competitions. */
@RunWith(RobolectricTestRunner.class)
public class FindScreensTest {
    /**
     * JUnit runs this after every test, even one whose assertions failed.
     */
    @After
    public void close() throws InterruptedException {
        DiscoveryFeedTest.closeOpened();
    }

    /** The list once it has rows. */
    static RecyclerView list(View root, int id) throws Exception {
        // Polls via TestBackend.waitFor for up to 15 s. A missing view, a missing adapter or zero
        // rows all count as not ready and return null, so polling goes on.
        return TestBackend.waitFor(() -> {
            RecyclerView list = root.findViewById(id);
            return list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0 ? null : list;
        });
    }

    /**
     * Throws ClassCastException if the id inside the row is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aTopicOpensWithTheMomentsPostedUnderIt() throws Exception {
        TestBackend.signIn("13900002901");
        DynamicEntity entity = new DynamicEntity();
        entity.setContent("sunrise loop");
        entity.setMtype("0");
        entity.setTopic_id(2);
        entity.setTopic_name("我的第一个全马");
        // The moment is posted synchronously before the screen opens, so the topic's first load
        // already holds it under topic id 2.
        ServiceGenerator.INSTANCE.getMomentService().publishDynamic(entity).execute();

        GambitListActivity topics = open(GambitListActivity.class, new Intent());
        DiscoveryFeedTest.row(topics.findViewById(android.R.id.content), R.id.data_recyclerview, R.id.title, "我的第一个全马").performClick();
        Intent detail = TestBackend.nextStarted();
        assertEquals(GambitDetailActivity.class.getName(), detail.getComponent().getClassName());
        // -1 is only the fallback, so this checks that the clicked topic's id was passed as the
        // gambit_id extra.
        assertEquals(2, detail.getIntExtra("gambit_id", -1));

        GambitDetailActivity topic = open(GambitDetailActivity.class, detail);
        RecyclerView moments = list(topic.findViewById(android.R.id.content), R.id.rv);
        // Exactly one row is expected: the moment this test posted under topic 2.
        assertEquals(1, moments.getAdapter().getItemCount());
        assertEquals("sunrise loop", text(at(moments, 0), R.id.layout_dynamic_content));
        TextView sort = topic.findViewById(R.id.header_mine);
        TestBackend.tap(sort);
        // The sort choices live in a popup window, reached as the application's latest popup;
        // choosing the hot option must change the header text.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sort_hot).performClick();
        assertEquals("按热度排序", sort.getText().toString());
        // The join button must lead to the screen for posting a new moment.
        TestBackend.tap(topic.findViewById(R.id.join_btn));
        assertEquals(PublishDynamicActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }

    @Test
    public void anotherOrderAfterATopicsSecondPageShowsItsFirstPage() throws Exception {
        TestBackend.signIn("13900002902");
        // Eleven moments under one topic. The assertions below expect ten on the first page and
        // the eleventh only once the next page loads.
        for (int i = 0; i < 11; i++) {
            DynamicEntity entity = new DynamicEntity();
            entity.setContent("morning " + i);
            entity.setMtype("0");
            entity.setTopic_id(1);
            entity.setTopic_name("晨跑打卡");
            ServiceGenerator.INSTANCE.getMomentService().publishDynamic(entity).execute();
        }
        GambitDetailActivity topic = open(GambitDetailActivity.class, new Intent().putExtra("gambit_id", 1).putExtra("gambit_title", "晨跑打卡"));
        RecyclerView moments = list(topic.findViewById(android.R.id.content), R.id.rv);
        // Scrolling far past the end of the scroll container is what triggers loading the next
        // page.
        topic.findViewById(R.id.pzv).scrollTo(0, 100000);
        // Waits until the second page has arrived: more than 10 rows, 11 here.
        TestBackend.waitFor(() -> moments.getAdapter().getItemCount() > 10 ? true : null);
        TestBackend.tap(topic.findViewById(R.id.header_mine));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sort_hot).performClick();
        TestBackend.settle();
        // Changing the order must reload from the first page, so the count drops from 11 back to
        // 10 instead of keeping the appended rows.
        assertEquals(10, moments.getAdapter().getItemCount());
    }

    @Test
    public void aNewsTabListsItsNewsAndOpensTheArticle() throws Exception {
        TestBackend.signIn("13900003001");
        // POSITION 1 asks the news screen to open on its second tab.
        WeimaNewsActivity news = open(WeimaNewsActivity.class, new Intent().putExtra("POSITION", 1));
        ViewPager pager = news.findViewById(R.id.activity_weima_news_viewpager);
        // Waits for both tab pages to exist before checking that the pager honoured POSITION.
        TestBackend.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 ? true : null);
        assertEquals(1, pager.getCurrentItem());

        // The fragment for tab index 1 is read from the activity's own list, and its view is
        // searched, not the whole window.
        View page = news.getMFragmentList().get(1).getView();
        RecyclerView rows = list(page, R.id.data_recyclerview);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The click goes to the row's container view, which is the element that opens the article
        // in WebViewActivity with url_data set.
        at(rows, 0).findViewById(R.id.item_discovery_find_news_container).performClick();
        Intent article = TestBackend.nextStarted();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://www.runapp.example/news/2", article.getStringExtra("url_data"));
    }

    @Test
    public void checkingInIsKeptAndShownOncePerDay() throws Exception {
        TestBackend.signIn("13900003101");
        RegistrationActivity checkIn = open(RegistrationActivity.class, new Intent());
        TextView sign = checkIn.findViewById(R.id.activity_registration_sign);
        // Waits for the not-yet-signed label before tapping. tap also fails if the label shows
        // smaller than 40 dp either way.
        TestBackend.waitFor(() -> sign.getText().toString().equals("点击签到") ? true : null);
        TestBackend.tap(sign);
        TestBackend.waitFor(() -> sign.getText().toString().equals("今日已签") ? true : null);
        // After the label changes, asks the server directly, so the check-in is proven stored and
        // not only shown.
        assertTrue(ServiceGenerator.INSTANCE.getRegistrationService().registrationHome(1920, 1080, "android").execute().body().getData().is_signin);
    }

    @Test
    public void aGiftBagOpensAtItsCheckInsAndIsDrawnOnce() throws Exception {
        int user = TestBackend.signIn("13900003102").getUser_id();
        // seven check-ins of this month's other days, kept as the check-in route keeps them
        Field kept = BackendServer.class.getDeclaredField("store");
        kept.setAccessible(true);
        Object store = kept.get(TestBackend.start());
        Method add = store.getClass().getDeclaredMethod("add", String.class, JsonObject.class);
        add.setAccessible(true);
        Calendar day = Calendar.getInstance();
        int today = day.get(Calendar.DAY_OF_MONTH);
        // d walks the month's days from 1 and n counts the rows added; today is skipped. If today
        // is the 3rd, the rows are days 1, 2, 4, 5, 6, 7 and 8, always within the current month.
        for (int d = 1, n = 0; n < 7; d++) {
            if (d == today) continue;
            day.set(Calendar.DAY_OF_MONTH, d);
            JsonObject row = new JsonObject();
            row.addProperty("user_id", user);
            // Formatted with the default time zone from the same Calendar, whose month and year
            // stay the current ones.
            row.addProperty("day", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
            add.invoke(store, "checkins", row);
            n++;
        }

        RegistrationActivity checkIn = open(RegistrationActivity.class, new Intent());
        TextView state = checkIn.findViewById(R.id.activity_registration_gift_state1);
        // Polls until the first gift bag's state label reads the claimable text that the seven
        // stored days plus today's screen should yield.
        TestBackend.waitFor(() -> state.getText().toString().equals("点击领取") ? true : null);
        TestBackend.tap(checkIn.findViewById(R.id.activity_registration_gift_container1));
        Intent draw = TestBackend.nextStarted();
        assertEquals(RegistrationGiftActivity.class.getName(), draw.getComponent().getClassName());
        // the cards fly in, a finger picks one and the six turn over with the prize shown under them
        RegistrationGiftActivity gift = open(RegistrationGiftActivity.class, draw);
        View card = gift.findViewById(R.id.activity_registration_gift1);
        // The cards are animated in, so the test waits until the first one is shown before tapping
        // it.
        TestBackend.waitFor(() -> card.isShown() ? true : null);
        TestBackend.tap(card);
        TestBackend.waitFor(() -> gift.findViewById(R.id.activity_registration_gift_tips_container).isShown() ? true : null);
        // Polls the server until the first gift bag reports state 2 after the draw, rather than
        // trusting the screen alone.
        TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getRegistrationService().registrationHome(1920, 1080, "android")
                .execute().body().getData().giftbags.get(0).state == 2 ? true : null);
        // The test expects response code 0 from getGift with these exact arguments.
        assertEquals(0, ServiceGenerator.INSTANCE.getRegistrationService().getGift(1, "B001").execute().body().getCode());
    }

    @Test
    public void theNationwideRankingShowsTheTeamWithItsRunsAndMyPlace() throws Exception {
        TestBackend.signIn("13900003201");
        // The team is created from a raw JSON body, so the request carries exactly these fields.
        ServiceGenerator.INSTANCE.getTeamService().create(RequestBody.create(MediaType.parse("application/json"),
                "{\"name\":\"Dawn Striders\",\"province_id\":19,\"city_id\":204}")).execute();
        // The run starts an hour back (3,600,000 ms) so it counts as a finished run for the team.
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(12f, 4000, 333, 700, System.currentTimeMillis() - 3600_000L,
                "[]", 0, 300, 360, "[]", "s", "[]", "", "", "").execute();

        CountryRankActivity rank = open(CountryRankActivity.class, new Intent());
        // The activity hosts several fragments, and not all have views yet. The loop skips
        // viewless ones and returns the first visible, non-empty mine label it finds.
        TextView mine = TestBackend.waitFor(() -> {
            for (android.support.v4.app.Fragment f : rank.getSupportFragmentManager().getFragments()) {
                TextView t = f.getView() == null ? null : f.getView().findViewById(R.id.fragment_country_rank_mine);
                if (t != null && t.getText().length() > 0 && t.getVisibility() == View.VISIBLE) return t;
            }
            return null;
        });
        assertTrue(mine.getText().toString().startsWith("我的团队排名"));
        // Looks up the ranking row whose name text is the new team; the returned view is not used.
        DiscoveryFeedTest.row(rank.findViewById(android.R.id.content), R.id.fragment_country_rank_recyclerview, R.id.item_country_number_name, "Dawn Striders");
    }

    @Test
    public void theEventsPageOpensACompetitionsSignUpWithAnAuthCode() throws Exception {
        TestBackend.signIn("13900003301");
        ActionFragment events = DiscoveryFeedTest.swipeTo(new ActionFragment());
        RecyclerView options = list(events.getView(), R.id.action_quick_rv);
        // Index 1 is the second quick option on the events page, which must open the competitions
        // list.
        at(options, 1).performClick();
        Intent competitions = TestBackend.nextStarted();
        assertEquals(OfficialEventActivity.class.getName(), competitions.getComponent().getClassName());

        OfficialEventActivity page = open(OfficialEventActivity.class, competitions);
        // Two competitions are expected on the list's first load.
        assertEquals(2, list(page.findViewById(android.R.id.content), R.id.data_recyclerview).getAdapter().getItemCount());
        DiscoveryFeedTest.row(page.findViewById(android.R.id.content), R.id.data_recyclerview, R.id.item_event_title, "线上月跑").performClick();
        Intent signUp = TestBackend.nextStarted();
        assertEquals(WebViewActivity.class.getName(), signUp.getComponent().getClassName());
        String url = signUp.getStringExtra("url_data");
        // The URL must point at the local backend, on any port, for activity 3 with a
        // word-character auth code appended.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/h5/competition/signup\\?activityId=3&auth_code=\\w+"));
        assertTrue(signUpThrough(url, "1公里体验跑", "王小明").contains("报名成功"));
    }

    /** A team's event shows under the events page's nearby heading; its more opens the nearby events, filtered by state. */
    @Test
    public void theNearbyEventsOpenFromTheEventsPageAndFilterByState() throws Exception {
        TestBackend.signIn("13900003302");
        // The team uses the city the app has stored, which is where the events page reads nearby
        // events.
        RequestBody team = RequestBody.create(MediaType.parse("application/json"), "{\"city_id\":" + PreferenceManager.INSTANCE.cityIdOf()
                + ",\"name\":\"Lakeside Runners\",\"dsc\":\"\",\"lat\":\"30.0\",\"lon\":\"120.0\",\"address\":\"\",\"place\":\"\"}");
        TeamActionUpload event = new TeamActionUpload();
        event.setTeam_id(ServiceGenerator.INSTANCE.getTeamService().create(team).execute().body().getData().getId());
        event.setTitle("Lake loop");
        // Starts one day ahead (86,400,000 ms) and lasts two hours (7,200,000 ms); sign-up closes
        // when the event starts.
        event.setStartTime(System.currentTimeMillis() + 86_400_000L);
        event.setEndTime(event.getStartTime() + 7_200_000L);
        event.setSignupEndTime(event.getStartTime());
        ServiceGenerator.INSTANCE.getPhotoService().addTeamAction(event).execute();

        ActionFragment events = DiscoveryFeedTest.swipeTo(new ActionFragment());
        // Waits until the nearby section shows, then settles so its list has loaded before tapping
        // its more link.
        TestBackend.waitFor(() -> events.getView().findViewById(R.id.nearby_action).getVisibility() == View.VISIBLE ? true : null);
        TestBackend.settle();
        TestBackend.tap(events.getView().findViewById(R.id.nearby_action_more));
        Intent more = TestBackend.nextStarted();
        assertEquals(NearbyActionActivity.class.getName(), more.getComponent().getClassName());
        NearbyActionActivity nearby = open(NearbyActionActivity.class, more);
        TestBackend.settle();
        // The state filter opens a popup; choosing going must update the label the asserted text
        // is read from.
        TestBackend.tap(nearby.findViewById(R.id.action_state));
        TestBackend.settle();
        TestBackend.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.going));
        assertEquals("进行中", ((TextView) nearby.findViewById(R.id.check_state)).getText().toString());
    }

    /** Fills in the sign-up page (an item, a name, the phone it offers) and posts its form as the web view would. */
    public static String signUpThrough(String url, String item, String name) throws Exception {
        // The page is read with a plain GET, and the form fields are collected from its HTML in
        // the order they are posted.
        String page = fetch(url, null), form = "itemId=";
        // item is placed into the pattern as is, so it must contain no regex metacharacters. The
        // option's numeric value becomes itemId.
        Matcher option = Pattern.compile("<option value=\"(\\d+)\">" + item + "<").matcher(page);
        assertTrue(page, option.find());
        // The name is URL-encoded because it may hold non-ASCII text; sex is always 0.
        form += option.group(1) + "&uname=" + URLEncoder.encode(name, "UTF-8") + "&sex=0";
        // Copies the hidden activityId, auth_code and phone fields. Their values match only word
        // characters, possibly none, so they need no encoding.
        Matcher field = Pattern.compile("name=\"(activityId|auth_code|phone)\"[^>]* value=\"(\\w*)\"").matcher(page);
        while (field.find()) form += "&" + field.group(1) + "=" + field.group(2);
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
        assertTrue(page, action.find());
        // The form's action is resolved against the page URL, so a relative action still posts to
        // the same host and port.
        return fetch(new URL(new URL(url), action.group(1)).toString(), form);
    }

    /** Signs the current user up through the page a competition's sign-up opens (its event_url with an auth code). */
    public static String signUp(String title, String item, String name) throws Exception {
        // A fresh auth code is fetched for the signed-in user, then the first page of up to 10
        // official events is searched for an exact title match.
        String code = ServiceGenerator.INSTANCE.getActivitiesService().getAuthCode().execute().body().getData().getAuth_code();
        for (DiscoveryAction a : ServiceGenerator.INSTANCE.getActivitiesService().getOfficialEventList(1, 10, 0, 0).execute().body().getData().getList()) {
            // Appends with &, so event_url is expected to carry a query string already.
            if (a.title.equals(title)) return signUpThrough(a.event_url + "&auth_code=" + code, item, name);
        }
        // Reached when no event on that first page has this title.
        throw new AssertionError("no competition " + title);
    }

    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Setting doOutput makes HttpURLConnection send a POST; with no form the request stays a
        // GET.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        // The \A delimiter makes the whole body a single token. An empty body makes next() throw,
        // and an HTTP error status makes getInputStream throw an IOException.
        try (InputStream in = c.getInputStream()) { return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next(); }
    }
}
