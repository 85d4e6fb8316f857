/*
 * Tests the older plan flow. submit builds NewSportActivity, optionally switches the plan type,
 * fills the target and confirms; whether the activity is finishing tells if the plan was accepted.
 * Accepted plans then show in SportPlanTableActivity, whose rows open SportTableDitialActivity
 * with the plan under "tags".
 */
package com.alrevo.run.sportplan;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.model.SportBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The old plan screens: a plan made on NewSportActivity is kept in the user's plan database and listed on the plan table. */
@RunWith(RobolectricTestRunner.class)
public class SportPlanTableActivityTest {

    /**
     * Returns the create activity so callers can check isFinishing: true means the plan was saved,
     * false means it was refused, with the reason in the latest toast.
     */
    private NewSportActivity submit(boolean timeMode, String target) {
        NewSportActivity create = Robolectric.buildActivity(NewSportActivity.class).setup().get();
        // One click on the type control is what the time-mode cases use, so the target typed next
        // is taken as a time.
        if (timeMode) create.findViewById(R.id.new_sport_plan_type).performClick();
        ((EditText) create.findViewById(R.id.new_sport_plan_total_mileage)).setText(target);
        create.findViewById(R.id.new_sport_plan_confirm).performClick();
        return create;
    }

    @Test
    public void aNewPlanIsListedAndOpensItsDetail() throws Exception {
        TestBackend.signIn("13900005101");
        assertTrue(submit(false, "5").isFinishing());

        SportPlanTableActivity table = Robolectric.buildActivity(SportPlanTableActivity.class).setup().get();
        RecyclerView list = table.findViewById(R.id.new_sport_state);
        // Without measure and layout the RecyclerView creates no child views, and getChildAt(0)
        // below would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent detail = TestBackend.nextStarted();
        assertEquals(SportTableDitialActivity.class.getName(), detail.getComponent().getClassName());
        SportBean plan = (SportBean) detail.getSerializableExtra("tags");
        // The plan passed under "tags" is the one submitted, with the target of 5 typed above.
        assertEquals(5, plan.getTarget());
        assertEquals(7, plan.isTargetType());
        ViewGroup content = Robolectric.buildActivity(SportTableDitialActivity.class, detail).setup().get().findViewById(android.R.id.content);
        // The detail's first content child shows the target with its unit, "5km".
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("5km"));
    }

    @Test
    public void aTargetWithDecimalsIsSaved() throws Exception {
        TestBackend.signIn("13900005103");
        assertTrue(submit(false, "5.5").isFinishing());
    }

    @Test
    public void moreHoursThanTheDaysHoldAndAnEleventhPlanAreRefused() throws Exception {
        TestBackend.signIn("13900005102");
        // A time target of 25 is refused, and the activity stays open with the toast checked next.
        assertFalse(submit(true, "25").isFinishing());
        assertEquals("总时间数大于设定总跑步时间", ShadowToast.getTextOfLatestToast());
        // The refused plan was not saved, so these ten are the only plans; the eleventh is refused
        // with the count message.
        for (int i = 0; i < 10; i++) submit(false, "3");
        assertFalse(submit(false, "3").isFinishing());
        assertEquals("正在进行中的运动计划数目不能大于10条", ShadowToast.getTextOfLatestToast());
    }
}
