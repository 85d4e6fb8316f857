/*
 * Feeds hand-built reply frames to a PacketHandler wired to the shared BleController and checks
 * the SportsData it reports. The static frame builder produces the same header, length, command,
 * status, content and byte-sum layout that the shoe's replies use. With day 15 set, frames with
 * status 1 carry the parts of one record (type 1 and type 2 merge into a single SportsData), and
 * status 2 must end the sync. The second test expects a record whose day byte does not fit to be
 * refused, and a frame with a broken checksum to be rejected.
 */
package com.jalmerel.icomwellblesdk;

import android.app.Application;

import com.jalmerel.icomwellblesdk.callback.BleCallbacks;
import com.jalmerel.icomwellblesdk.model.SportsData;
import com.jalmerel.icomwellblesdk.packet.PacketHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Step records sent by the shoe in sync frames come out of the SDK's packet code as SportsData. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShoeRecordPacketTest {

    @org.junit.Before
    public void setUp() throws Exception {
        BleScanTest.resetSdk();
    }

    /** A reply frame: header, length, command, status, content, byte-sum checksum. */
    public static byte[] frame(int command, int status, int... content) {
        // Five fixed bytes surround the content. For example, frame(0x1c, 2) gives {0xAA, 2, 0x1c,
        // 2, 0xCA}, because 170+2+28+2 = 202.
        byte[] f = new byte[content.length + 5];
        f[0] = (byte) 0xAA;
        // The length byte counts the content plus two.
        f[1] = (byte) (content.length + 2);
        f[2] = (byte) command;
        f[3] = (byte) status;
        for (int i = 0; i < content.length; i++) f[4 + i] = (byte) content[i];
        // The byte sum wraps at 256 through byte arithmetic.
        for (int i = 0; i < f.length - 1; i++) f[f.length - 1] += f[i];
        return f;
    }

    @Test
    public void syncFramesGiveOneRecordThenFinish() {
        BleController controller = BleController.getInstance(RuntimeEnvironment.getApplication());
        PacketHandler handler = new PacketHandler();
        handler.setConnection(controller);
        // With day 15, the day byte 14 in these frames must be accepted, while 3 in the next test
        // must be refused.
        handler.setDay(15);
        final List<SportsData> records = new ArrayList<>();
        final boolean[] finished = {false};
        BleCallbacks.SportsDataListener listener = new BleCallbacks.SportsDataListener() {
            public void onSportsData(SportsData sportsData) { records.add(sportsData); }
            public void onFinished() { finished[0] = true; }
            public void onValue(int result) {}
        };
        // hour 7, minute 30, type 1: slow 10, fast 20, run 30 (halved on the wire), feet counts, day byte 14
        assertTrue(handler.dispatchPacket(frame(0x1c, 1, 7, 30, 1, 5, 10, 15, 1, 2, 3, 4, 5, 6, 14), 0x1c, listener));
        // type 2: fan counts, jump 12.34, pressure 1.00, ground 200, air 100, day byte 14
        assertTrue(handler.dispatchPacket(frame(0x1c, 1, 7, 30, 2, 1, 2, 3, 0x04, 0xD2, 0, 100, 0, 200, 0, 100, 14), 0x1c, listener));
        // A status-2 frame with no content must finish the sync and call onFinished.
        assertTrue(handler.dispatchPacket(frame(0x1c, 2), 0x1c, listener));

        // The two status-1 frames must merge into one record, not two.
        assertEquals(1, records.size());
        SportsData r = records.get(0);
        assertEquals(7, r.getHour());
        assertEquals(30, r.getMinutes());
        // The wire values 5 and 10 double to slow 10 and fast 20, which sum to a walk of 30; the
        // wire value 15 doubles to a run of 30.
        assertEquals(30, r.getWalkStep());
        assertEquals(30, r.getRunStep());
        // The bytes 0x04 and 0xD2 form 1234, which over 100 gives 12.34.
        assertEquals(12.34, r.getJumpHeight(), 0.001);
        assertTrue(finished[0]);
    }

    @Test
    public void recordOfAnotherDayOrBadChecksumIsRejected() {
        BleController controller = BleController.getInstance(RuntimeEnvironment.getApplication());
        PacketHandler handler = new PacketHandler();
        handler.setConnection(controller);
        handler.setDay(15);
        // Same record as above, but with day byte 3 instead of 14, so dispatch must return false.
        assertFalse(handler.dispatchPacket(frame(0x1c, 1, 7, 30, 1, 5, 10, 15, 1, 2, 3, 4, 5, 6, 3), 0x1c, null));
        byte[] bad = frame(0x1c, 2);
        // Bumping the checksum byte alone makes the byte sum disagree, so analyzeResponse must
        // return false.
        bad[bad.length - 1]++;
        assertFalse(controller.analyzeResponse(bad));
    }
}
