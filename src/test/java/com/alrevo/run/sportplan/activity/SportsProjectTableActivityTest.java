package com.alrevo.run.sportplan.activity;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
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
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 24: the create screen's dates; a plan made there is listed in the plan table and shown in its detail. */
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

    /** Job 24: a plan date opens the date picker on the date it shows, also once picked. */
    @Test
    public void thePlanDatesOpenThePickerOnTheirDate() throws Exception {
        TestBackend.signIn("13900002402");
        SportsProjectCreatedActivity created = Robolectric.buildActivity(SportsProjectCreatedActivity.class).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        TextView from = created.findViewById(R.id.activity_sports_project_created_from);
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime()), from.getText().toString());
        from.performClick();
        YearMonthPickerDialog picker = (YearMonthPickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(tomorrow.get(Calendar.MONTH), picker.getMonthWheel().getCurrentItem());
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH) - 1, picker.getDayWheel().getCurrentItem());
        picker.findViewById(R.id.dialog_city_picker_done).performClick();
        created.findViewById(R.id.activity_sports_project_created_to).performClick();
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH) - 1, ((YearMonthPickerDialog) ShadowDialog.getLatestDialog()).getDayWheel().getCurrentItem());
    }
}
