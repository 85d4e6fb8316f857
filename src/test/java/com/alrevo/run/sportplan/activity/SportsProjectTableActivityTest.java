/*
 * Exercises the points-based plan screens. Plans are made either through
 * SportsProjectCreatedActivity's presenter or straight through the service via plan(). Runs are
 * stored with saveRunRecord to give points or progress, and balance() reads the points back. The
 * tests open the plan table, the detail, the share screen and the date picker, waiting on each
 * asynchronous load, and read messages through toast() and dialog views; pick() sets a picker date
 * and detail() opens a plan once a chosen control shows.
 */
package com.alrevo.run.sportplan.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.sportplan.model.bean.RunPlan;
import com.alrevo.run.sportplan.model.bean.SportsTable;
import com.alrevo.run.sportplan.ui.widget.YearMonthPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The create screen's dates; a plan made there is listed in the plan table and shown in its detail. */
@RunWith(RobolectricTestRunner.class)
public class SportsProjectTableActivityTest {
    /** The points a plan saves are taken from the balance; more than the balance is refused with a message. */
    @Test
    public void aCreatedPlanIsListedAndShown() throws Exception {
        TestBackend.signIn("13900002401");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The end is six days of milliseconds after now, so the plan spans seven calendar days;
        // the third argument, 10, is the points saved, as in plan() where 0 saves none and in the
        // reward test where 100 saves 100.
        RunPlan saving10 = new RunPlan(day.format(new Date()), day.format(new Date(System.currentTimeMillis() + 6 * 86_400_000L)), 10, 20, 5, 0, 1);
        SportsProjectCreatedActivity refused = Robolectric.buildActivity(SportsProjectCreatedActivity.class).setup().get();
        // A new account's balance is 0, so saving 10 is refused and the message names the current
        // balance, 0.
        refused.mPresenter.createPlan(saving10);
        // The wait ends as soon as any toast exists and gives back its text.
        assertEquals("积分不足，当前积分0", TestBackend.waitFor(() -> ShadowToast.getLatestToast() == null ? null : toast()));
        assertFalse(refused.isFinishing());
        // A 12 km run stored a day ago gives the account points; the balance of 2 expected after
        // saving 10 fits 12 points from this run.
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(12f, 4000, 333, 700, System.currentTimeMillis() - 86_400_000L, "[]", 0, 300, 360, "[]", "s", "[]", "", "", "").execute();
        SportsProjectCreatedActivity created = Robolectric.buildActivity(SportsProjectCreatedActivity.class).setup().get();
        created.mPresenter.createPlan(saving10);
        // An accepted plan finishes the create screen.
        TestBackend.waitFor(() -> created.isFinishing() ? true : null);
        assertEquals(2, balance());

        SportsProjectTableActivity table = Robolectric.buildActivity(SportsProjectTableActivity.class).setup().get();
        ExpandableListView list = table.findViewById(R.id.fragment_sports_project_table_expandable);
        // The table groups plans by month; one group with one child is this plan.
        TestBackend.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1 ? true : null);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

        // The id comes from the first month group's first entry and is passed to the detail under
        // "DATA".
        int id = ((SportsTable.SportsMonthTable) list.getExpandableListAdapter().getGroup(0)).list.get(0).id;
        SportsProjectDetailActivity detail = Robolectric.buildActivity(SportsProjectDetailActivity.class,
                new Intent().putExtra("DATA", id)).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        // The title fills only after the detail loads, so a non-empty title shows the plan was
        // found.
        TestBackend.waitFor(() -> title.getText().length() > 0 ? true : null);
        assertFalse(detail.isFinishing());
    }

    /** A plan date opens the date picker on the date it shows, also once picked; a picked range is checked by its days. */
    @Test
    public void thePlanDatesOpenThePickerOnTheirDate() throws Exception {
        TestBackend.signIn("13900002402");
        SportsProjectCreatedActivity created = Robolectric.buildActivity(SportsProjectCreatedActivity.class).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        TextView from = created.findViewById(R.id.activity_sports_project_created_from);
        // The from field starts on tomorrow, written as yyyyMMdd.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime()), from.getText().toString());
        TestBackend.tap(from);
        // Idling the main looper runs the work the tap posted, so the picker dialog is showing
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        YearMonthPickerDialog picker = (YearMonthPickerDialog) ShadowDialog.getLatestDialog();
        // Wheel items are zero-based: the month wheel matches Calendar.MONTH, and the day wheel is
        // the day of month minus one, so a tomorrow of March 15 gives month item 2 and day item
        // 14.
        assertEquals(tomorrow.get(Calendar.MONTH), picker.getMonthWheel().getCurrentItem());
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH) - 1, picker.getDayWheel().getCurrentItem());
        // Confirming without moving the wheels keeps tomorrow, and the to field's picker then
        // opens on the same day.
        TestBackend.tap(picker.findViewById(R.id.dialog_city_picker_done));
        created.findViewById(R.id.activity_sports_project_created_to).performClick();
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH) - 1, ((YearMonthPickerDialog) ShadowDialog.getLatestDialog()).getDayWheel().getCurrentItem());

        // November 1 to 5 is a range of more than 3 days (a day or month of one digit is written with two)
        String next = String.valueOf(tomorrow.get(Calendar.YEAR) + 1);
        // Next year is used so both dates lie in the future whatever today is.
        pick(created, R.id.activity_sports_project_created_from, next + "1101");
        pick(created, R.id.activity_sports_project_created_to, next + "1105");
        // The to field shows the picked date, so the five-day range was accepted.
        assertEquals(next + "1105", ((TextView) created.findViewById(R.id.activity_sports_project_created_to)).getText().toString());

        // A km plan over those 5 days: its target and per-run km are confirmed in the ruler dialog.
        TestBackend.tap(created.findViewById(R.id.activity_sports_project_created_time_confirm));
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.tap(created.findViewById(R.id.activity_sports_project_created_type_km));
        shadowOf(Looper.getMainLooper()).idle();
        // every_time opens a ruler dialog; confirming it unchanged leaves the value "10".
        TestBackend.tap(created.findViewById(R.id.activity_sports_project_created_every_time));
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ruler_select_confirm));
        assertEquals("10", ((TextView) created.findViewById(R.id.activity_sports_project_created_every_time)).getText().toString());
        TestBackend.tap(created.findViewById(R.id.activity_sports_project_created_every_km));
        shadowOf(Looper.getMainLooper()).idle();
        TestBackend.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ruler_select_confirm));
        TestBackend.tap(created.findViewById(R.id.activity_sports_project_created_type));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the type control is tapped, after the dates and both per-run values are set, the
        // save container is expected to be visible.
        assertTrue(created.findViewById(R.id.activity_sports_project_created_save_container).isShown());
    }

    /** The 31st of a month can be picked as a plan date. */
    @Test
    public void theThirtyFirstCanBePicked() throws Exception {
        TestBackend.signIn("13900002409");
        SportsProjectCreatedActivity created = Robolectric.buildActivity(SportsProjectCreatedActivity.class).setup().get();
        // Next year's January 31 lies in the future, and January has 31 days, so the day wheel
        // must offer the 31st.
        String next = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        pick(created, R.id.activity_sports_project_created_to, next + "0131");
        assertEquals(next + "0131", ((TextView) created.findViewById(R.id.activity_sports_project_created_to)).getText().toString());
    }

    private static void pick(SportsProjectCreatedActivity created, int field, String date) {
        // Opens the picker through the field's click, sets the date from a yyyyMMdd string and
        // confirms; callers then expect the field to show that same string.
        created.findViewById(field).performClick();
        YearMonthPickerDialog picker = (YearMonthPickerDialog) ShadowDialog.getLatestDialog();
        picker.setDate(date);
        picker.findViewById(R.id.dialog_city_picker_done).performClick();
    }

    /** A plan of km kilometres over today saving no points, as the create screen sends it; gives its id. */
    private static int plan(int km) throws Exception {
        // The plan starts and ends today, so a run made earlier today counts toward it; its id is
        // read from getRet of the create response.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return ServiceGenerator.INSTANCE.getSportsProjectService().createSportsProject(new RunPlan(today, today, 0, km, km, 0, 1)).execute().body().getData().getRet();
    }

    /** The signed-in user's points balance. */
    private static int balance() throws Exception {
        // Only the integral field of the response's data is used as the balance.
        return ServiceGenerator.INSTANCE.getUserService().getIntegral(1, 10, 0).execute().body().getData().integral;
    }

    private static SportsProjectDetailActivity detail(int id, int control) throws Exception {
        SportsProjectDetailActivity detail = Robolectric.buildActivity(SportsProjectDetailActivity.class, new Intent().putExtra("DATA", id)).setup().get();
        // The detail's controls appear only after the plan loads, so this waits until the control
        // the caller taps next is shown.
        TestBackend.waitFor(() -> detail.findViewById(control).isShown() ? true : null);
        return detail;
    }

    private static String toast() {
        // Reads the text from the latest toast's view, which the helper casts to a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void aFinishedPlansShareCardIsSavedAndOfferedToWeChat() throws Exception {
        TestBackend.signIn("13900002404");
        // A 5.5 km run a minute ago exceeds the 5 km of the plan made next, so the detail offers
        // the share control.
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(5.5f, 1800, 327, 300, System.currentTimeMillis() - 60_000L, "[]", 0, 300, 360, "[]", "s", "[]", "", "", "").execute();
        SportsProjectDetailActivity detail = detail(plan(5), R.id.activity_sports_project_detail_share);
        TestBackend.tap(detail.findViewById(R.id.activity_sports_project_detail_share));
        // The share screen is built from the intent the share tap started.
        SportsProjectShareActivity share = Robolectric.buildActivity(SportsProjectShareActivity.class, TestBackend.nextStarted()).setup().get();
        TestBackend.tap(share.findViewById(R.id.activity_sports_project_share_download));
        // Saving the card to local storage is expected to report success; the next tap's message
        // is the one for an app that is not installed.
        assertEquals("保存至本地成功", toast());
        TestBackend.tap(share.findViewById(R.id.activity_sports_project_share_wx));
        assertEquals("你还没有安装微信！", toast());
    }

    @Test
    public void droppingAPlanAsksFirstThenRemovesIt() throws Exception {
        TestBackend.signIn("13900002403");
        // plan(5) is made with nothing run, and the detail is used once its option control shows.
        SportsProjectDetailActivity detail = detail(plan(5), R.id.tv_option);
        TestBackend.tap(detail.findViewById(R.id.tv_option));
        shadowOf(Looper.getMainLooper()).idle();
        View asked = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> message = new ArrayList<>();
        // The confirmation dialog is found by its message text, so exactly one view must carry it.
        asked.findViewsWithText(message, "确定放弃该计划吗？", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, message.size());
        TestBackend.tap(asked.findViewById(R.id.dialog_drop_sports_project_positive));
        // Confirming drops the plan and closes the detail.
        TestBackend.waitFor(() -> detail.isFinishing() ? true : null);
        // With the only plan dropped, the table's list is empty.
        assertTrue(ServiceGenerator.INSTANCE.getSportsProjectService().getSportsTable(-1).execute().body().getData().list.isEmpty());
    }

    /**
     * A 5 km plan saving 100 points is named by its km, is reached by a 6.3 km run, and its reward, claimed
     * from the detail, gives the 100 points back.
     */
    @Test
    public void aReachedKmPlanGivesItsReward() throws Exception {
        TestBackend.signIn("13900002405");
        // A 100 km run three days ago gives the 100 points that the plan made next saves.
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(100f, 36000, 360, 6000, System.currentTimeMillis() - 3 * 86_400_000L,
                "[]", 0, 300, 360, "[]", "s", "[]", "", "", "").execute();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        ServiceGenerator.INSTANCE.getSportsProjectService().createSportsProject(new RunPlan(day.format(new Date()),
                day.format(new Date(System.currentTimeMillis() + 6 * 86_400_000L)), 100, 5, 1, 0, 1)).execute();
        // Saving 100 used the whole balance, leaving 0.
        assertEquals(0, balance());
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(6.3f, 2000, 317, 400, System.currentTimeMillis() - 60_000L,
                "[]", 0, 300, 360, "[]", "s", "[]", "", "", "").execute();
        // The plan's id is the first entry of the first month group.
        int id = ServiceGenerator.INSTANCE.getSportsProjectService().getSportsTable(-1).execute().body().getData().list.get(0).list.get(0).id;

        SportsProjectDetailActivity detail = Robolectric.buildActivity(SportsProjectDetailActivity.class,
                new Intent().putExtra("DATA", id)).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        TestBackend.waitFor(() -> title.getText().length() > 0 ? true : null);
        // The title names the km target: 5 km gives "跑步5公里".
        assertEquals("跑步5公里", title.getText().toString());
        // The 6.3 km run against the 5 km target is expected to give progress 100.
        assertEquals(100, ((ProgressBar) detail.findViewById(R.id.activity_sports_project_detail_progress)).getProgress());
        TextView rewards = detail.findViewById(R.id.activity_sports_project_detail_rewards);
        // A reached plan offers the reward claim, "领取奖励".
        assertEquals("领取奖励", rewards.getText().toString());
        rewards.performClick();
        // The wait returns the reward dialog's points text once a dialog exists; it must report
        // the 100 points returned.
        TextView got = TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rewards_sports_project_integral));
        assertEquals("你的储蓄健康100积分，已返还至你的账户，请查收哦！", got.getText().toString());
        // After the claim, the button text changes to "再定一个目标".
        TestBackend.waitFor(() -> "再定一个目标".equals(rewards.getText().toString()) ? true : null);
        // 106 fits the 0 left after saving, plus the 100 returned, plus 6 for the 6.3 km run, as
        // the 100 km run gave 100 and the 12 km run in the first test gave 12.
        assertEquals(106, balance());
    }
}
