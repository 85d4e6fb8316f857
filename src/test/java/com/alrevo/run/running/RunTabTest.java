/*
 * Drives the main screen's run tab, and the screens it opens, against the test backend, with each
 * test signing in under its own phone number. openRunTab signs in, opens the main screen, taps the
 * run tab and settles. It then drains every started-activity intent before returning the tab's
 * view, so a later nextStarted() sees only the intents caused by the test's own taps. @Before
 * hands Robolectric a binder for the shoe SDK's BLEService, and @After closes any main screen
 * opened through TestBackend. Any backend data a test relies on is written before the tab opens.
 */
package com.alrevo.run.running;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alrevo.run.MainIndexActivity;
import com.alrevo.run.SplashScreenActivity;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.model.RespRunTeaching;
import com.alrevo.run.mine.activity.SettingsActivity;
import com.alrevo.run.model.User;
import com.alrevo.run.ui.activity.SystemCheckActivity;
import com.alrevo.run.util.AppConstants;
import com.alrevo.run.util.PreferenceManager;
import com.alrevo.run.sportplan.activity.SportsProjectTableActivity;
import com.alrevo.run.sportplan.model.bean.RunPlan;
import com.alrevo.run.ui.discovery.RunningFragment;
import com.alrevo.run.user.CompleteUserInfoActivity;
import com.jalmerel.icomwellblesdk.BLEService;
import com.today.step.lib.TodayStepService;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The run tab of the main screen: complete profile before the first run, warm-up videos, permission guide, dashboard, steps. */
@RunWith(RobolectricTestRunner.class)
public class RunTabTest {
    /**
     * Set by openRunTab and read again by the ads test to check the mall radio button; tests that
     * never open the tab leave it null.
     */
    private ActivityController<MainIndexActivity> main;

    @Before
    public void bleServiceBinds() {
        // The shoe SDK binds its BLEService once a process; Robolectric hands a bound service only the binder it is given.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
                Robolectric.buildService(BLEService.class).create().get().onBind(null));
    }

    @After
    public void closeMain() {
        // Runs after every test, including those that only opened other screens.
        TestBackend.closeMain();
    }

    /** Signs in, opens the main screen and its run tab as a user does; gives the tab's view. */
    private View openRunTab(String phone) throws Exception {
        TestBackend.signIn(phone);
        main = TestBackend.openMain(new Intent());
        TestBackend.tap(main.get().findViewById(R.id.rb_running));
        TestBackend.settle();
        // Keeps calling started() until it returns null, so the intents started while the main
        // screen and tab opened are drained before the test looks for its own.
        while (TestBackend.started() != null) { }
        // The tab's fragment is found by a tag equal to RunningFragment's class name.
        return main.get().getSupportFragmentManager().findFragmentByTag(RunningFragment.class.getName()).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theDashboardShowsTheTotalsAndTheLatestPlan() throws Exception {
        TestBackend.signIn("13900001801");
        long start = System.currentTimeMillis() - 3600_000L;
        // One saved run whose first argument is 5.5 makes the dashboard read "1" for the count and
        // "5.50", with two decimals, for the distance.
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(5.5f, 1800, 327, 300, start, "[]", 0, 300, 360, "[]", "s", "[]", "", "", "").execute();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The plan runs from today to six days ahead (6 × 86,400,000 ms), so today falls inside
        // it.
        ServiceGenerator.INSTANCE.getSportsProjectService().createSportsProject(new RunPlan(day.format(new Date()),
                day.format(new Date(System.currentTimeMillis() + 6 * 86_400_000L)), 0, 20, 5, 0, 1)).execute();

        View tab = openRunTab("13900001801");
        assertEquals("1", text(tab, R.id.txt_running_total_count));
        assertEquals("5.50", text(tab, R.id.txt_running_distance));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fragment_running_sports_project_item).getVisibility());
        // The expected name is taken from the backend's near-plan call rather than written into
        // the test.
        assertEquals(ServiceGenerator.INSTANCE.getRunRecordsService().getNearPlan().execute().body().getData().plan.name,
                text(tab, R.id.item_goal));
        TestBackend.tap(tab.findViewById(R.id.fragment_running_total_milega));
        assertEquals(RunRecordsActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }

    @Test
    public void warmUpKeptOnInTheSettingsListsAndPlaysTheBackendsActions() throws Exception {
        TestBackend.signIn("13900001601");
        // The settings screen shows warm-up on (the app's default) and sends the settings when left.
        ActivityController<RunSettingActivity> settings = Robolectric.buildActivity(RunSettingActivity.class).setup();
        // The switch is checked although nothing was changed, which is the state this test keeps.
        assertTrue(((SwitchButton) settings.get().findViewById(R.id.activity_run_setting_warmup)).isChecked());
        TestBackend.tap(settings.get().findViewById(R.id.action_preview));
        assertEquals(ActionPreviewActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        settings.pause().stop().destroy();
        // Sending happens when the screen is left, so the backend is polled until warm_before
        // reads 1.
        TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getUserService().getUserSet().execute().body().getData().getWarm_before() == 1 ? true : null);

        View tab = openRunTab("13900001601");
        // The warm-up button shows because the setting above reached the backend before the tab
        // opened.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_warm).getVisibility());
        TestBackend.tap(tab.findViewById(R.id.iv_warm));
        Intent open = TestBackend.nextStarted();
        assertEquals(VideoListActivity.class.getName(), open.getComponent().getClassName());

        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        // Waits for the header to begin with "共3个", then checks the whole text, including the
        // total duration of 01:45.
        TestBackend.waitFor(() -> text(videos.getWindow().getDecorView(), R.id.header_image_desc).startsWith("共3个") ? true : null);
        assertEquals("共3个动作，时长01:45", text(videos.getWindow().getDecorView(), R.id.header_image_desc));

        // Starting downloads the actions' archive (on mobile data, once the user goes on) and plays its first video.
        TestBackend.tap(videos.findViewById(R.id.bottom_btn_tv));
        // Idling the main looper lets the mobile-data dialog appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout_negativeButton));
        // Polled because the archive has to download before the player is started.
        Intent play = TestBackend.waitFor(() -> shadowOf(videos).getNextStartedActivity());
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The unpacked archive must hold the third action's video in the cache's warm_before
        // folder.
        assertTrue(new File(AppConstants.CACHE_DIR + "/warm_before/", "warm_before_3.mp4").isFile());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        TestBackend.settle();
        // video_count shows only the "/3" total after the slash.
        assertEquals("/3", text(player.getWindow().getDecorView(), R.id.video_count));
        player.findViewById(R.id.video_unfold).performClick();
        TestBackend.settle();
        // Unfolding shows the full-screen layout once the looper has settled.
        assertEquals(View.VISIBLE, player.findViewById(R.id.full_screen_layout).getVisibility());
    }

    /** The run tab shows the weather where the user is, and the recommendations, shop and competition ads, which open what they show. */
    @Test
    public void theRunTabShowsTheWeatherAndTheAds() throws Exception {
        View tab = openRunTab("13900001802");
        // The weather arrives after the tab is shown, so the temperature is polled until it reads
        // "18.0℃".
        TestBackend.waitFor(() -> text(tab, R.id.tv_temperature).equals("18.0℃") ? true : null);
        RecyclerView recommends = tab.findViewById(R.id.fragment_running_recommend);
        assertEquals(View.VISIBLE, recommends.getVisibility());
        // The backend's ad lists give 2 recommendations, 2 mall picks and 1 competition.
        assertEquals(2, recommends.getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) tab.findViewById(R.id.fragment_running_sell)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) tab.findViewById(R.id.fragment_running_processing)).getAdapter().getItemCount());
        // The run-tab data is also kept in preferences, and the image addresses start with the
        // api.base.url system property followed by files/placeholder/.
        assertTrue(PreferenceManager.INSTANCE.getRunHome().recommends.get(0).image.startsWith(System.getProperty("api.base.url") + "files/placeholder/"));

        // A recommendation's picture opens what it recommends (the sport plans); a mall pick's opens the mall tab.
        TestBackend.tap(recommends.getChildAt(0).findViewById(R.id.item_run_recommend_container));
        assertEquals(SportsProjectTableActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
        TestBackend.tap(((RecyclerView) tab.findViewById(R.id.fragment_running_sell)).getChildAt(0).findViewById(R.id.item_run_sell_container));
        // A mall pick starts no activity; it switches the main screen's tab, so the test polls
        // rb_shopping on the main field.
        TestBackend.waitFor(() -> ((RadioButton) main.get().findViewById(R.id.rb_shopping)).isChecked() ? true : null);
    }

    @Test
    public void thePermissionNoticeOpensTheGuideWhichSwitchesBrand() throws Exception {
        View tab = openRunTab("13900001701");
        TestBackend.tap(tab.findViewById(R.id.notice_run_permission));
        Intent open = TestBackend.nextStarted();
        assertEquals(RunPermissionActivity.class.getName(), open.getComponent().getClassName());

        RunPermissionActivity guide = Robolectric.buildActivity(RunPermissionActivity.class, open).setup().get();
        TestBackend.tap(guide.findViewById(R.id.change));
        // Idles so the brand dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog brands = ShadowDialog.getLatestDialog();
        TestBackend.tap(brands.findViewById(R.id.tv_vivo));
        assertEquals("VIVO", ((TextView) guide.findViewById(R.id.platform)).getText().toString());
        // Picking vivo sets the platform label to "VIVO" and lists 11 steps.
        assertEquals(11, ((RecyclerView) guide.findViewById(R.id.stepRv)).getAdapter().getItemCount());

        // Once followed, the notice no longer shows on a new main screen.
        TestBackend.closeMain();
        // Signing in again with the same phone reopens the tab, where the notice is GONE after the
        // guide was opened.
        assertEquals(View.GONE, openRunTab("13900001701").findViewById(R.id.notice_run_permission).getVisibility());
    }

    @Test
    public void theSystemCheckOpenedFromSettingsShowsTheAccount() throws Exception {
        // signIn returns the user, which is renamed and stored again so the check screen shows the
        // new nickname.
        User user = TestBackend.signIn("13900001702");
        user.setNick_name("晨跑者");
        PreferenceManager.INSTANCE.setUser(user);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestBackend.tap(settings.findViewById(R.id.layout_system_check));
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(SystemCheckActivity.class.getName(), open.getComponent().getClassName());

        SystemCheckActivity check = Robolectric.buildActivity(SystemCheckActivity.class, open).setup().get();
        RecyclerView rows = check.findViewById(R.id.activity_system_check_recylerview);
        rows.measure(0, 0);
        // The list has no parent to lay it out, so it is measured and laid out by hand; otherwise
        // getChildAt(0) returns null.
        rows.layout(0, 0, 1080, 1920);
        assertEquals(5, rows.getAdapter().getItemCount());
        // Five rows are shown, and the first row's description is the stored nickname.
        assertEquals("晨跑者", text(rows.getChildAt(0), R.id.item_system_check_desc));
    }

    @Test
    public void aNewRunnerCompletesTheProfileOnceThenStartOpensTheRun() throws Exception {
        // A fresh account has no profile yet, so the first tap on start opens the profile form
        // instead of the run.
        View tab = openRunTab("13900000501");
        TestBackend.tap(tab.findViewById(R.id.iv_running));
        Intent open = TestBackend.nextStarted();
        assertEquals(CompleteUserInfoActivity.class.getName(), open.getComponent().getClassName());

        CompleteUserInfoActivity form = Robolectric.buildActivity(CompleteUserInfoActivity.class, open).setup().get();
        // Leaving asks first; going on keeps the form. The birthday is picked in its wheel dialog.
        form.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout_negativeButton));
        TestBackend.tap(form.findViewById(R.id.item_complete_user_info_third_birth));
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_picker_done));
        // Pressing done without scrolling the wheel gives the current year minus 79.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 79), text(form.getWindow().getDecorView(), R.id.item_complete_user_info_third_year));
        TestBackend.tap(form.findViewById(R.id.item_complete_user_info_third_next));
        form.findViewById(R.id.item_complete_user_info_forth_next).performClick();
        ViewPager pages = form.findViewById(R.id.activity_complete_user_info_container);
        // Waits for the pager to reach index 2; the height then reads 170 on the backend although
        // the test never entered one.
        TestBackend.waitFor(() -> pages.getCurrentItem() == 2 ? true : null);
        assertEquals(170, ServiceGenerator.INSTANCE.getUserService().profile().execute().body().getData().getHeight());

        // The same tab view is used again, and with the profile now complete, start opens
        // RunningActivity.
        tab.findViewById(R.id.iv_running).performClick();
        assertEquals(RunningActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }

    /** The sex and birthday picked on the profile form's first page are saved with the height and weight. */
    @Test
    public void theSexAndBirthdayPickedOnTheProfileFormAreSaved() throws Exception {
        TestBackend.signIn("13936300111");
        CompleteUserInfoActivity form = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup().get();
        // Choosing the woman container is what makes the saved sex read 1 below.
        TestBackend.tap(form.findViewById(R.id.item_complete_user_info_third_woman_conatiner));
        TestBackend.tap(form.findViewById(R.id.item_complete_user_info_third_birth));
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_picker_done));
        // The year shown after the wheel's done is read back so the saved birthday can be checked
        // against it.
        String year = text(form.getWindow().getDecorView(), R.id.item_complete_user_info_third_year);
        TestBackend.tap(form.findViewById(R.id.item_complete_user_info_third_next));
        form.findViewById(R.id.item_complete_user_info_forth_next).performClick();
        ViewPager pages = form.findViewById(R.id.activity_complete_user_info_container);
        TestBackend.waitFor(() -> pages.getCurrentItem() == 2 ? true : null);
        User saved = ServiceGenerator.INSTANCE.getUserService().profile().execute().body().getData();
        assertEquals(1, saved.getSex());
        // The birthday is also the failure message, and it must begin with the shown year followed
        // by "/".
        assertTrue(saved.getBirthday(), saved.getBirthday().startsWith(year + "/"));
    }

    @Test
    public void stepsCountedSinceTheLaunchShowOnTheRunTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // A step-counter sensor is registered with the shadow sensor manager so listeners can
        // receive its events.
        shadowOf(sensors).addSensor(counter);
        // TodayStepService gets a binder from a freshly created instance, so binding to it
        // succeeds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TodayStepService.class),
                Robolectric.buildService(TodayStepService.class).create().get().onBind(null));
        TestBackend.signIn("13900001902");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Discards the intent that the splash screen started.
        TestBackend.nextStarted();
        // Two counter readings, 5000 then 5320, make the tab show 320: the difference from the
        // first reading, not the raw total.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{5000}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{5320}).build());

        View tab = openRunTab("13900001902");
        // The count reaches the tab after it opens, so the text is polled until it reads "320".
        TestBackend.waitFor(() -> text(tab, R.id.txt_running_current_num).equals("320") ? true : null);
    }

    @Test
    public void theStepPanelOpensTheStepScreenWhichKeepsANewGoal() throws Exception {
        View tab = openRunTab("13900001901");
        TestBackend.tap(tab.findViewById(R.id.layout_running_step));
        Intent open = TestBackend.nextStarted();
        assertEquals(CountStepActivity.class.getName(), open.getComponent().getClassName());

        CountStepActivity steps = Robolectric.buildActivity(CountStepActivity.class, open).setup().get();
        // Lets the step screen finish loading before the goal is tapped.
        TestBackend.settle();
        TestBackend.tap(steps.findViewById(R.id.txt_step_goal));
        // Idles so the goal dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog goal = ShadowDialog.getLatestDialog();
        ((EditText) goal.findViewById(R.id.dialog_layout_step_goal_edit)).setText("8000");
        TestBackend.tap(goal.findViewById(R.id.dialog_layout_step_goal_confirm));
        // The label keeps two spaces between "目标" and the number; it is polled because saving the
        // goal is asynchronous.
        TestBackend.waitFor(() -> text(steps.getWindow().getDecorView(), R.id.txt_step_goal).equals("目标  8000") ? true : null);
        // The backend's step target must also read 8000, not only the label.
        assertEquals(8000, ServiceGenerator.INSTANCE.getStepService().getTarget().execute().body().getData().getTarget());
    }
}
