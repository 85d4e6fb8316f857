package com.alrevo.run.team;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.util.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The older nearby team list puts the team closest to the user first (row 0 is the header). */
@RunWith(RobolectricTestRunner.class)
public class NearbyTeamActivityTest {
    @Test
    public void theClosestTeamIsListedFirst() throws Exception {
        TestBackend.start();
        TeamTabTest.createTeam("13900001261", "Harbour Striders", 22.51, 113.93);
        TeamTabTest.createTeam("13900001262", "Polar Striders", 80.0, 22.51);
        TestBackend.signIn("13900001263");
        PreferenceManager.INSTANCE.setLat(22.51);
        PreferenceManager.INSTANCE.setLon(113.93);
        NearbyTeamActivity screen = Robolectric.buildActivity(NearbyTeamActivity.class, new Intent()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_team);
        TextView first = TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 2 && list.findViewHolderForAdapterPosition(1) != null
                ? (TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_team_name) : null);
        assertEquals("Harbour Striders", first.getText().toString());
    }
}
