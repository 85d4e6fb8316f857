/*
 * Builds SinaEntryActivity with no intent extras, then checks the latest toast text and that the
 * activity is finishing, so the whole callback is expected to run during setup.
 */
package com.alrevo.run.social.share;

import com.alrevo.run.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Weibo share callback: a share the stand-in reports cancelled shows the failure and closes. */
@RunWith(RobolectricTestRunner.class)
public class SinaEntryActivityTest {

    @Test
    public void aCancelledShareShowsTheFailureAndCloses() throws Exception {
        TestBackend.signIn("13900005399");
        // No wait is used: the toast and the finish are expected to have happened by the time
        // setup() returns.
        SinaEntryActivity entry = Robolectric.buildActivity(SinaEntryActivity.class).setup().get();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}
