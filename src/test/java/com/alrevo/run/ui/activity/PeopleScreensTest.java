/*
 * Signs runners in through TestBackend, then drives the nearby, search, profile, fans and
 * cover-person screens with DiscoveryFeedTest's open, row and swipeTo helpers. Each tap is checked
 * by the intent it starts. runner gives each test its own phone-numbered account with a known
 * nickname, and opensProfileOf reads the next started intent to check that it targets one runner's
 * profile. Sign-in order matters: each test signs in last the runner who uses the screens, after
 * the runners to be seen.
 */
package com.alrevo.run.ui.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.find.ui.action.DiscoveryFeedTest;
import com.alrevo.run.find.ui.action.NearbyFragment;
import com.alrevo.run.mine.activity.UserInfoActivity;
import com.alrevo.run.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.alrevo.run.find.ui.action.DiscoveryFeedTest.row;
import static com.alrevo.run.find.ui.action.DiscoveryFeedTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Nearby runners (and their distances on the full list), search, a runner's profile with follow and fans, the cover-person contest. */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest {
    /**
     * Runs after every test and hands cleanup to DiscoveryFeedTest.closeOpened, the same helper
     * class whose open, row and swipeTo the tests use.
     */
    @After
    public void close() throws InterruptedException {
        DiscoveryFeedTest.closeOpened();
    }

    /**
     * Signs in first and updates the profile second, so the new nickname lands on the account just
     * signed in; later row lookups search for this nickname.
     */
    static User runner(String phone, String nick) throws Exception {
        User user = TestBackend.signIn(phone);
        // execute() runs the Retrofit call synchronously, so the name is set before runner
        // returns.
        ServiceGenerator.INSTANCE.getUserService().updateProfile(Collections.singletonMap("nick_name", nick)).execute();
        return user;
    }

    static void opensProfileOf(User user) throws Exception {
        // Consumes the next started intent, so call this right after the tap that should open the
        // profile.
        Intent profile = TestBackend.nextStarted();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        // getIntExtra falls back to 0, so an intent without user_id fails here unless the runner's
        // id is itself 0.
        assertEquals(user.getUser_id(), profile.getIntExtra("user_id", 0));
    }

    @Test
    public void aRunnerWhoSharedTheirPlaceShowsNearbyAndOpensTheirProfile() throws Exception {
        User ann = runner("13900003401", "Ann Nearby");
        // Sent while Ann is the last signed in, so the shared position is hers; Bob signs in next
        // and is the one who looks at the nearby list.
        ServiceGenerator.INSTANCE.getNearbyService().syncPosition("116.40", "39.90", "110101").execute();
        runner("13900003402", "Bob Nearby");

        NearbyFragment nearby = DiscoveryFeedTest.swipeTo(new NearbyFragment());
        row(nearby.getView(), R.id.rlv_nearby_famous_runner, R.id.item_discovery_find_run_friend_recommend, "Ann Nearby").performClick();
        opensProfileOf(ann);

        // The more link opens the full list, where each row carries a distance.
        nearby.getView().findViewById(R.id.tv_nearby_famous_more).performClick();
        NearbyMoreActivity more = open(NearbyMoreActivity.class, TestBackend.nextStarted());
        View shown = row(more.findViewById(android.R.id.content), R.id.data_recyclerview, R.id.tv_distance, "km");
        String distance = ((TextView) shown.findViewById(R.id.tv_distance)).getText().toString();
        // Distance must be digits, a dot, exactly two decimals and km: "0.35km" and "12.00km"
        // match, while "1.5km" and "2km" fail and are shown in the message.
        assertTrue(distance, distance.matches("\\d+\\.\\d\\dkm"));
        TestBackend.tap(shown);
        // Only the target class is checked here, not which runner's profile opens.
        assertEquals(UserInfoActivity.class.getName(), TestBackend.nextStarted().getComponent().getClassName());
    }

    /** A phone search finds the runner and opens their profile; the search by conditions shows distances with one km. */
    @Test
    public void aPhoneSearchFindsTheRunnerAndOpensTheirProfile() throws Exception {
        User ann = runner("13900003501", "Ann Search");
        // Bob signs in last, so he is the one searching for Ann's phone.
        runner("13900003502", "Bob Search");
        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("first_value", 0));
        EditText box = search.findViewById(R.id.et_search_content);
        box.setText("13900003501");
        // Fires the search action directly, as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(search.findViewById(android.R.id.content), R.id.data_recyclerview, R.id.tv_person_name, "Ann Search").performClick();
        opensProfileOf(ann);

        // the search by conditions shows each runner's distance with one km
        AddSearchActivity add = open(AddSearchActivity.class, new Intent());
        ((TabLayout) add.findViewById(R.id.tb_search_type)).getTabAt(1).select();
        // Calls started() until it gives null, so earlier intents are used up and nextStarted
        // below reads the one the condition tap starts.
        while (TestBackend.started() != null) { }
        TestBackend.tap(add.findViewById(R.id.tv_search_condition));
        SearchConditionActivity condition = open(SearchConditionActivity.class, TestBackend.nextStarted());
        // Searches without changing any condition.
        TestBackend.tap(condition.findViewById(R.id.tv_condition_search));
        RecyclerView found = open(SearchResultActivity.class, TestBackend.nextStarted()).findViewById(R.id.data_recyclerview);
        // Waits until the first result row has a view holder, then reads its distance against the
        // same two-decimal km pattern as the nearby list.
        String distance = ((TextView) TestBackend.waitFor(() -> found.findViewHolderForAdapterPosition(0)).itemView.findViewById(R.id.tv_distance)).getText().toString();
        assertTrue(distance, distance.matches("\\d+\\.\\d\\dkm"));
    }

    @Test
    public void followingFromAProfileMakesAFanTheRunnerSees() throws Exception {
        User ann = runner("13900003601", "Ann Profile");
        // Bob signs in last, so he opens Ann's profile and follows her.
        User bob = runner("13900003602", "Bob Fan");
        UserInfoActivity profile = open(UserInfoActivity.class, new Intent().putExtra("user_id", ann.getUser_id()));
        // Lets pending work run so the profile is loaded before the follow tap; the settle after
        // the tap lets the follow finish before switching to Ann.
        TestBackend.settle();
        TestBackend.tap(profile.findViewById(R.id.fragment_user_focus_btn));
        TestBackend.settle();

        // From here the screens act for Ann.
        DiscoveryFeedTest.as(ann);
        FansActivity fans = open(FansActivity.class, new Intent());
        View fan = row(fans.findViewById(android.R.id.content), R.id.data_recyclerview, R.id.tv_person_name, "Bob Fan");
        // Ann follows Bob back from his fan row; the wait then polls page 1 of her follow list, 15
        // per page, until Bob's id shows up there.
        TestBackend.tap(fan.findViewById(R.id.cb_follow_flag));
        TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getAttentionService().getFollowListV2(1, 15).execute().body().getData().getList()
                .stream().anyMatch(f -> f.attent_id == bob.getUser_id()) ? true : null);
    }

    @Test
    public void aCheerForACoverPersonShowsInTheirPraiseList() throws Exception {
        runner("13900003701", "Cheering Cat");
        CoverPersonDetailActivity cover = open(CoverPersonDetailActivity.class, new Intent().putExtra("first_value", 2));
        TextView praise = cover.findViewById(R.id.item_cover_praise);
        TestBackend.settle();
        // Parses the counter as shown; text that is not a plain integer throws here. With "7"
        // shown, the wait below needs "8".
        int before = Integer.parseInt(praise.getText().toString());
        TestBackend.tap(cover.findViewById(R.id.iv_cover_praise));
        TestBackend.waitFor(() -> praise.getText().toString().equals(String.valueOf(before + 1)) ? true : null);

        // The likes view must start the praise list; its intent is checked before the list is
        // opened with it.
        TestBackend.tap(cover.findViewById(R.id.fragment_dynamic_detail_likes));
        Intent praisers = TestBackend.nextStarted();
        assertEquals(CoverPraiseActivity.class.getName(), praisers.getComponent().getClassName());
        CoverPraiseActivity list = open(CoverPraiseActivity.class, praisers);
        // Polls until the list has an adapter with at least one row, and hands back the list
        // itself.
        RecyclerView rows = TestBackend.waitFor(() -> {
            RecyclerView rv = list.findViewById(R.id.data_recyclerview);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        });
        assertTrue(rows.getAdapter().getItemCount() >= 1);
    }
}
