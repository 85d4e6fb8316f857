/*
 * Builds friendships through FriendService calls, switching who is signed in between a request and
 * its answer, then checks what the screens list. The recycler tests wait for adapter rows and then
 * measure and lay out the list by hand, because getChildAt only sees laid-out children. The search
 * test instead waits on the member card's mileage text and checks that tapping the card starts the
 * member page for the found id.
 */
package com.alrevo.run.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.api.ServiceGenerator;
import com.alrevo.run.im.MemberDetailActivity;
import com.alrevo.run.message.FriendRequestActivity;
import com.alrevo.run.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The friends list lists a friend; a friend request is accepted from the request list; a friend found by phone opens the member page that adds friends. */
@RunWith(RobolectricTestRunner.class)
public class UserFriendActivityTest {
    @Test
    public void friendsListListsAFriend() throws Exception {
        // Bob is created first so Ann has an id to ask for; Ann sends the request, Bob confirms
        // it, and Ann signs in again to view her list.
        User bob = TestBackend.signIn("13900003902");
        User ann = TestBackend.signIn("13900003901");
        ServiceGenerator.INSTANCE.getFriendService().add(String.valueOf(bob.getUser_id())).execute();
        TestBackend.signIn("13900003902");
        ServiceGenerator.INSTANCE.getFriendService().confirm(String.valueOf(ann.getUser_id()), true).execute();
        TestBackend.signIn("13900003901");

        UserFriendActivity a = Robolectric.buildActivity(UserFriendActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_members);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0 ? true : null);
        // A measure spec of 0 is UNSPECIFIED with size 0; the layout then gives the list a 1000 by
        // 2000 area so its rows are created and child 0 is the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView name = list.getChildAt(0).findViewById(R.id.item_team_members_name);
        assertEquals(bob.getNick_name(), name.getText().toString());
    }

    @Test
    public void aFriendRequestIsAcceptedFromTheRequestList() throws Exception {
        // Ann must exist before Bob, signed in next, can send her a request; she then signs in
        // again to see it.
        User ann = TestBackend.signIn("13900003905");
        TestBackend.signIn("13900003906");
        ServiceGenerator.INSTANCE.getFriendService().add(String.valueOf(ann.getUser_id())).execute();
        TestBackend.signIn("13900003905");

        FriendRequestActivity a = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_request);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0 ? true : null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView accept = list.getChildAt(0).findViewById(R.id.btn_request);
        // The first row must still show the accept label before it is tapped.
        assertEquals("接受", accept.getText().toString());
        accept.performClick();
        // Acceptance is checked on the server: the wait ends only when Ann's friend count reads
        // exactly 1.
        TestBackend.waitFor(() -> ServiceGenerator.INSTANCE.getUserService().profile().execute().body().getData().getFriends_num() == 1 ? true : null);
    }

    @Test
    public void searchByPhoneOpensTheMemberPage() throws Exception {
        // Bob signs in only so his account exists; the next sign-in is the one that searches.
        User bob = TestBackend.signIn("13900003904");
        TestBackend.signIn("13900003903");
        UserAddFriendsActivity a = Robolectric.buildActivity(UserAddFriendsActivity.class).setup().get();
        EditText search = a.findViewById(R.id.input_search_member);
        search.setText("13900003904");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView mileage = a.findViewById(R.id.txt_team_member_mile);
        // The mileage text filling in marks the search result as shown.
        TestBackend.waitFor(() -> mileage.getText().length() > 0 ? true : null);
        assertEquals(bob.getNick_name(), ((TextView) a.findViewById(R.id.txt_team_member_name)).getText().toString());
        a.findViewById(R.id.item_add_friends).performClick();
        Intent next = TestBackend.nextStarted();
        assertEquals(MemberDetailActivity.class.getName(), next.getComponent().getClassName());
        // The id extra is a String, so Bob's numeric id is compared as its decimal text.
        assertEquals(String.valueOf(bob.getUser_id()), next.getStringExtra("id"));
    }
}
