/*
 * Writes two PNGs to the cache directory and opens the preview at the second one. It then
 * long-presses the picture on screen and taps save in the dialog that appears. The test passes
 * once a .jpg appears in the app's storage root whose bytes equal the second PNG's bytes, so the
 * saved file has to match the shown file byte for byte. The one-second idle after the touch-down
 * lets the long press fire before any dialog is looked for.
 */
package com.alrevo.run.mine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.mine.model.http.NineImageInfo;
import com.alrevo.run.mine.view.adapter.PhotoPagerAdapter;
import com.alrevo.run.TestBackend;
import com.alrevo.run.util.AppConstants;
import com.alrevo.run.widget.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The preview opens at the tapped picture, and a long press saves that picture to the phone. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    @Test
    public void longPressSavesTheShownPicture() throws Exception {
        ArrayList<NineImageInfo> infos = new ArrayList<>();
        // Keeps each PNG's exact bytes so the saved file can later be compared with the one that
        // was shown.
        byte[][] bytes = new byte[2][];
        for (int i = 0; i < 2; i++) {
            // Widths of 40 and 50 pixels and red versus blue fills make the two files differ, so
            // saving the wrong picture fails the byte comparison.
            Bitmap bitmap = Bitmap.createBitmap(40 + i * 10, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "moment" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            bytes[i] = Files.readAllBytes(file.toPath());
            // Both path arguments get this same file's absolute path.
            infos.add(new NineImageInfo(file.getAbsolutePath(), file.getAbsolutePath(), 100, 100, 10, 10));
        }
        // as the detail pages open it: the list and the tapped index
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("IMAGE_INFO", infos).putExtra("CURRENT_ITEM", 1);
        // visible() attaches the activity's window, so the pager's views can receive the touch
        // event dispatched below.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().visible().get();
        // Index 1 of a two-item list reads "2/2", so the counter is one-based over the list size.
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.txt_index)).getText().toString());

        ViewPager pager = preview.findViewById(R.id.viewPager);
        // a long press on the picture shown (PhotoView hands it on from its gesture detector)
        View picture = ((PhotoPagerAdapter) pager.getAdapter()).getCurrentImageView();
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, never UP, so the press stays held, and it lands at the view's
        // centre.
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picture.getWidth() / 2f, picture.getHeight() / 2f, 0));
        // Advancing the paused main looper by a second passes the long-press timeout, so the
        // gesture detector reports the long press and the save dialog gets shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The dialog is a fragment, so it is found among the activity's fragments; only a
        // CommonDialog has its save button clicked.
        for (Fragment f : preview.getSupportFragmentManager().getFragments())
            if (f instanceof CommonDialog) f.getView().findViewById(R.id.btn_save).performClick();

        File dir = new File(AppConstants.INSTANCE.getSTORAGE_ROOT());
        File saved = TestBackend.waitFor(() -> {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
            // Waiting for at least the source's length avoids reading a file that is still being
            // written; null keeps the poll going.
            return files != null && files.length > 0 && files[0].length() >= bytes[1].length ? files[0] : null;
        });
        assertEquals(true, Arrays.equals(bytes[1], Files.readAllBytes(saved.toPath())));
    }
}
