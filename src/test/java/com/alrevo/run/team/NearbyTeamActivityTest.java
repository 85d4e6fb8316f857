/*
 * Robolectric tests of the nearby team list. Teams are created on the test backend and the
 * viewer's position is stored in the preferences before the activity is built. The tests then poll
 * the list until its rows bind. The first test checks that the list is ordered by distance. The
 * second calls the refresh layout's listener directly and waits for a newly created team to reach
 * the top team row.
 */
package com.alrevo.run.team;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.util.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

/** The older nearby team list puts the team closest to the user first (row 0 is the header). */
@RunWith(RobolectricTestRunner.class)
public class NearbyTeamActivityTest {
    @Test
    public void theClosestTeamIsListedFirst() throws Exception {
        TestBackend.start();
        // Harbour sits exactly at the viewer's position, while Polar is near 80° north, thousands
        // of kilometres away, so ordering by distance must put Harbour first.
        TeamTabTest.createTeam("13900001261", "Harbour Striders", 22.51, 113.93);
        TeamTabTest.createTeam("13900001262", "Polar Striders", 80.0, 22.51);
        TestBackend.signIn("13900001263");
        // Both coordinates are set before the screen is built, so the list is ordered from this
        // point.
        PreferenceManager.INSTANCE.setLat(22.51);
        PreferenceManager.INSTANCE.setLon(113.93);
        NearbyTeamActivity screen = Robolectric.buildActivity(NearbyTeamActivity.class, new Intent()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_team);
        // The lambda gives null until the header plus both teams make more than two items and
        // position 1 is bound; it then gives that row's name view.
        TextView first = TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 2 && list.findViewHolderForAdapterPosition(1) != null
                ? (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_team_name) : null);
        assertEquals("Harbour Striders", first.getText().toString());
    }

    /** A pull to refresh lists a team made since the list was shown. */
    @Test
    public void aPullToRefreshShowsANewTeam() throws Exception {
        TestBackend.start();
        TeamTabTest.createTeam("13900001264", "Isle Striders", 24.45, 118.08);
        TestBackend.signIn("13900001266");
        PreferenceManager.INSTANCE.setLat(24.44);
        PreferenceManager.INSTANCE.setLon(118.08);
        NearbyTeamActivity screen = Robolectric.buildActivity(NearbyTeamActivity.class, new Intent()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_team);
        // Waiting for the first team row means the refresh below acts on a list that has already
        // loaded.
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(1));
        // Quay is exactly at the viewer's position, while Isle is 0.01° of latitude (about 1.1 km)
        // north, so after the refresh Quay should take row 1.
        TeamTabTest.createTeam("13900001265", "Quay Striders", 24.44, 118.08);
        // Creating the team signed in its creator, so the viewing account is signed back in before
        // the refresh.
        TestBackend.signIn("13900001266");
        // SwipeRefreshLayout keeps its listener in the private mListener field; reading it by
        // reflection and calling onRefresh runs the same callback a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.refresh_layout))).onRefresh();
        TestBackend.waitFor(() -> {
            TextView name = list.findViewHolderForAdapterPosition(1) == null ? null
                    : list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_team_name);
            // The lambda gives null rather than false, so it stays empty until row 1 reads Quay.
            return name != null && "Quay Striders".equals(name.getText().toString()) ? true : null;
        });
    }
}
