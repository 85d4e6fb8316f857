package com.alrevo.run.sportplan.activity;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.sportplan.model.bean.RunPlan;
import com.alrevo.run.sportplan.model.bean.SportsTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 24: a plan made on the create screen is listed in the plan table and shown in its detail. */
@RunWith(RobolectricTestRunner.class)
public class SportsProjectTableActivityTest {
    @Test
    public void aCreatedPlanIsListedAndShown() throws Exception {
        TestBackend.signIn("13900002401");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SportsProjectCreatedActivity created = Robolectric.buildActivity(SportsProjectCreatedActivity.class).setup().get();
        created.mPresenter.createPlan(new RunPlan(day.format(new Date()), day.format(new Date(System.currentTimeMillis() + 6 * 86_400_000L)), 10, 20, 5, 0, 1));
        TestBackend.waitFor(() -> created.isFinishing() ? true : null);

        SportsProjectTableActivity table = Robolectric.buildActivity(SportsProjectTableActivity.class).setup().get();
        ExpandableListView list = table.findViewById(R.id.fragment_sports_project_table_expandable);
        TestBackend.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1 ? true : null);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

        int id = ((SportsTable.SportsMonthTable) list.getExpandableListAdapter().getGroup(0)).list.get(0).id;
        SportsProjectDetailActivity detail = Robolectric.buildActivity(SportsProjectDetailActivity.class,
                new Intent().putExtra("DATA", id)).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        TestBackend.waitFor(() -> title.getText().length() > 0 ? true : null);
        assertFalse(detail.isFinishing());
    }

    /** Job 24: a 5 km plan is named by its km, is reached by a 6.3 km run, and its reward is claimed from the detail. */
    @Test
    public void aReachedKmPlanGivesItsReward() throws Exception {
        TestBackend.signIn("13900002402");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        ServiceGenerator.INSTANCE.getSportsProjectService().createSportsProject(new RunPlan(day.format(new Date()),
                day.format(new Date(System.currentTimeMillis() + 6 * 86_400_000L)), 100, 5, 1, 0, 1)).execute();
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(6.3f, 2000, 317, 400, System.currentTimeMillis() - 60_000L,
                "[]", 0, 300, 360, "[]", "s", "[]", "", "", "").execute();
        int id = ServiceGenerator.INSTANCE.getSportsProjectService().getSportsTable(-1).execute().body().getData().list.get(0).list.get(0).id;

        SportsProjectDetailActivity detail = Robolectric.buildActivity(SportsProjectDetailActivity.class,
                new Intent().putExtra("DATA", id)).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        TestBackend.waitFor(() -> title.getText().length() > 0 ? true : null);
        assertEquals("跑步5公里", title.getText().toString());
        assertEquals(100, ((ProgressBar) detail.findViewById(R.id.activity_sports_project_detail_progress)).getProgress());
        TextView rewards = detail.findViewById(R.id.activity_sports_project_detail_rewards);
        assertEquals("领取奖励", rewards.getText().toString());
        rewards.performClick();
        TextView got = TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rewards_sports_project_number));
        assertEquals("100", got.getText().toString());
        TestBackend.waitFor(() -> "再定一个目标".equals(rewards.getText().toString()) ? true : null);
    }
}
