/*
 * Signs a user in, then saves one run and creates one sport plan through the backend services. It
 * then opens the points screen. The list first found by its id is polled until it has entries. The
 * second fragment's list must then hold exactly one row reading "-10积分", and tv_charm_sum must
 * read "2". Tapping the toolbar's back button finishes the screen.
 */
package com.alrevo.run.mine.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.sportplan.model.bean.RunPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The points a run earned are listed on the points screen as gained, the points a sport plan saves as spent. */
@RunWith(RobolectricTestRunner.class)
public class IntegralActivityTest {
    @Test
    public void pointsOfARunAreListed() throws Exception {
        TestBackend.signIn("13900005801");
        // The run started an hour ago, so it lies wholly in the past when the points are computed.
        ServiceGenerator.INSTANCE.getRunToolsService().saveRunRecord(12f, 4000, 333, 700, System.currentTimeMillis() - 3600_000L, "[]", 0, 300, 360, "[]", "s", "[]", "", "", "").execute();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ServiceGenerator.INSTANCE.getSportsProjectService().createSportsProject(new RunPlan(today, today, 10, 50, 5, 0, 1)).execute();

        IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        RecyclerView list = TestBackend.waitFor(() -> {
            RecyclerView rv = points.findViewById(R.id.recyclerView);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        });
        assertTrue(list.getAdapter().getItemCount() > 0);
        // Lets the second fragment finish loading before its list is read; otherwise its adapter
        // may still be empty.
        TestBackend.settle();
        RecyclerView spent = points.getFragmentList().get(1).getView().findViewById(R.id.recyclerView);
        assertEquals(1, spent.getAdapter().getItemCount());
        // The list has no parent to lay it out, so it is measured and laid out by hand at
        // 1080x1920; without a layout, findViewHolderForAdapterPosition returns null.
        spent.measure(0, 0);
        spent.layout(0, 0, 1080, 1920);
        assertEquals("-10积分", ((TextView) spent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_integral_integral)).getText().toString());
        assertEquals("2", ((TextView) points.findViewById(R.id.tv_charm_sum)).getText().toString());
        TestBackend.tap(points.findViewById(R.id.toolbar_back));
        assertTrue(points.isFinishing());
    }
}
