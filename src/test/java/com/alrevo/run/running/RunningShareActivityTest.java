/*
 * Checks, with Robolectric's native graphics, that RunningShareActivity turns the photo named in
 * its extras into a 360 by 360 card, and that the screen finishes when the photo file can't be
 * read. The first test writes a real PNG into the cache directory before the screen is built,
 * because setup is when the screen reads the file. The second test names a file that was never
 * written.
 */
package com.alrevo.run.running;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alrevo.run.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The run share screen builds its picture: the run's photo cut to a square card of the screen's width. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RunningShareActivityTest {
    @Test
    public void cardIsBuiltFromThePhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "run.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // At 300 by 500 the photo is narrower than the screen and taller than wide, so the
            // card needs both a scale and a cut to come out square.
            Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunningShareActivity.class)
                .putExtra("photo", photo.getPath()).putExtra("distance", "5.20").putExtra("time", "00:31:12").putExtra("pace", "6'00\"");
        // Distance, time and pace are passed as preformatted strings, beside the photo's path.
        RunningShareActivity screen = Robolectric.buildActivity(RunningShareActivity.class, intent).setup().get();
        Bitmap card = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_running_share)).getDrawable()).getBitmap();
        // At mdpi one dp is one pixel, so the w360dp screen is 360 px wide and the card matches it
        // on both sides.
        assertEquals(360, card.getWidth());
        assertEquals(360, card.getHeight());
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunningShareActivity.class)
                .putExtra("photo", new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath());
        // Finishing during setup shows the unreadable photo ends the screen at once.
        assertTrue(Robolectric.buildActivity(RunningShareActivity.class, intent).setup().get().isFinishing());
    }
}
