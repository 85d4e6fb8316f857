package com.alrevo.run.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 53: the message center lists the server's message kinds and opens the tapped one. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
    @Test
    public void listsMessageKindsAndOpensSystemMessages() throws Exception {
        TestBackend.signIn("13900005301");
        MessageCenterActivity screen = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_message);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 3 ? true : null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("msg_system", next.getStringExtra("first_value"));
    }
}
