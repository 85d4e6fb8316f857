/*
 * Drives the picture editor under Robolectric: opening it from the moment composer and saving a
 * mosaic stroke, cancelling and applying a clip with a ratio and a quarter turn, picking a
 * watermark, and reading the mosaic type marks. Pictures are written as PNGs into the app cache,
 * and the editor gets them through an intent carrying the source uri and the save path under the
 * IMGEditActivity.IntentExtras keys, built by openPlain or by the composer. Results are checked by
 * decoding the saved file and comparing its size, or its rows through rowDifference, with the
 * given picture.
 */
package com.alrevo.run.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alrevo.run.R;
import com.alrevo.run.TestBackend;
import com.alrevo.run.mine.activity.PublishDynamicActivity;
import com.alrevo.run.mine.view.adapter.DynamicImageAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture of a moment is edited (a mosaic stroke) and the composer gets the file holding the edit. */
@RunWith(RobolectricTestRunner.class)
public class IMGEditActivityTest {

    /**
     * A stroke along the canvas's middle row must turn that band to mosaic while the top and
     * bottom rows stay as given.
     */
    @Test
    public void mosaicStrokeIsInTheSavedPicture() throws Exception {
        TestBackend.signIn("13900007501");
        // 2-pixel black and white stripes: a mosaic cell turns them grey
        Bitmap stripes = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // (x / 2) % 2 makes 2-pixel stripes: x 0 and 1 black, 2 and 3 white, so the green channel
        // alternates 0 and 255 and a mosaic cell spanning them averages towards grey.
        for (int y = 0; y < 90; y++)
            for (int x = 0; x < 120; x++) stripes.setPixel(x, y, (x / 2) % 2 == 0 ? Color.BLACK : Color.WHITE);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            stripes.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The composer gets the picked file under the "PATH" extra, so the first cell of its
        // preview grid is that picture.
        PublishDynamicActivity composer = Robolectric.buildActivity(PublishDynamicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishDynamicActivity.class).putExtra("PATH", picked.getAbsolutePath())).setup().get();
        RecyclerView grid = composer.findViewById(R.id.preview_image_content);
        // The grid's cells are not laid out at once, so the wait returns the grid only once it has
        // a child; then that cell's edit button is clicked.
        TestBackend.waitFor(() -> grid.getChildCount() > 0 ? grid : null).getChildAt(0).findViewById(R.id.edit).performClick();
        // The same intent both builds the editor and is the request the editor's result is passed
        // back against.
        Intent editIntent = TestBackend.nextStarted();
        assertEquals(IMGEditActivity.class.getName(), editIntent.getComponent().getClassName());

        // visible() gives the canvas a laid-out width and height, which the touch coordinates
        // below come from.
        IMGEditActivity editor = Robolectric.buildActivity(IMGEditActivity.class, editIntent).setup().visible().get();
        editor.findViewById(R.id.rb_mosaic).performClick();
        View canvas = editor.findViewById(R.id.image_canvas);
        // The stroke runs at half the canvas height from x 0 through half width to full width, 10
        // ms apart, then lifts at the right edge.
        float y = canvas.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, canvas.getWidth() / 2f, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, canvas.getWidth(), y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, canvas.getWidth(), y, 0));
        editor.findViewById(R.id.tv_done).performClick();

        ShadowActivity shadowEditor = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadowEditor.getResultCode());
        // Robolectric does not carry a result from one activity to another, so the editor's result
        // intent is handed to the composer, which then holds the saved path in its grid.
        shadowOf(composer).receiveResult(editIntent, Activity.RESULT_OK, shadowEditor.getResultIntent());
        String savedPath = ((DynamicImageAdapter) grid.getAdapter()).getPaths().get(0);
        assertEquals(editIntent.getStringExtra(IMGEditActivity.IntentExtras.savePathKey), savedPath);

        // The reference picture is the file behind the editor's uri extra, so the comparison is
        // with exactly what the editor was given.
        Bitmap given = BitmapFactory.decodeFile(((android.net.Uri) editIntent.getParcelableExtra(IMGEditActivity.IntentExtras.uriKey)).getPath());
        Bitmap saved = BitmapFactory.decodeFile(savedPath);
        assertEquals(given.getWidth(), saved.getWidth());
        assertEquals(given.getHeight(), saved.getHeight());
        int h = given.getHeight();
        // Against stripes a grey mosaic differs by up to about 128 per pixel, so a mean above 40
        // shows the middle row changed, while means under 8 on the other rows allow only small
        // drift.
        assertTrue("the stroke's row is mosaic", rowDifference(given, saved, h / 2) > 40);
        assertTrue("the top rows are as given", rowDifference(given, saved, 0) < 8 && rowDifference(given, saved, h / 8) < 8);
        assertTrue("the bottom row is as given", rowDifference(given, saved, h - 1) < 8);
    }

    /** The chartlet button opens the watermark and chartlet choice; a finger picks a watermark and the choice closes. */
    @Test
    public void aWatermarkIsPickedFromTheChartletChoice() throws Exception {
        // settle lets the editor finish starting before the tap, and again after it so the dialog
        // fragment is committed and can be found by its tag.
        TestBackend.signIn("13900007503");
        IMGEditActivity editor = openPlain("plain.png", new File(RuntimeEnvironment.getApplication().getCacheDir(), "marked.jpg"));
        TestBackend.settle();
        TestBackend.tap(editor.findViewById(R.id.rb_doodle));
        TestBackend.settle();
        DialogFragment choice = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("chartlet");
        // The choice list lives in the dialog's window, not in the activity's views, so it is
        // searched from the dialog's decor view.
        RecyclerView marks = choice.getDialog().getWindow().getDecorView().findViewById(R.id.image_select_recyclerview);
        // The list fills in later, so the first item is tapped only once one exists.
        TestBackend.waitFor(() -> marks.getChildCount() > 0 ? true : null);
        TestBackend.tap(marks.getChildAt(0).findViewById(R.id.item_image));
        TestBackend.settle();
        // A null lookup shows the dialog fragment was dismissed and removed after the pick.
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("chartlet"));
    }

    @Test
    public void clipKeepsTheChosenRatioAndTurn() throws Exception {
        TestBackend.signIn("13900007502");
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clipped.jpg");
        IMGEditActivity editor = openPlain("wide.png", saved);

        // a clip that is cancelled leaves the picture whole
        editor.findViewById(R.id.btn_clip).performClick();
        // This clip chooses ratio one and is then cancelled; if the ratio stayed, the saved size
        // below would differ.
        editor.findViewById(R.id.ib_ratio_one).performClick();
        editor.findViewById(R.id.edit_tv_cancel).performClick();
        // 3:4 inside 120x90 is 68x90 (rounded), turned a quarter it is 90x68
        editor.findViewById(R.id.btn_clip).performClick();
        editor.findViewById(R.id.ib_ratio_three).performClick();
        editor.findViewById(R.id.ib_clip_rotate).performClick();
        // edit_tv_done applies the clip inside the editor; tv_done then saves the whole edit to
        // the save path and sets the result.
        editor.findViewById(R.id.edit_tv_done).performClick();
        editor.findViewById(R.id.tv_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bitmap clipped = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // After the quarter turn the 68x90 clip is wider than tall.
        assertEquals(90, clipped.getWidth());
        assertEquals(68, clipped.getHeight());
    }

    /** The mosaic button's choice marks type one, the type in use at start, and not type two. */
    @Test
    public void theMosaicChoiceMarksTheTypeInUse() throws Exception {
        TestBackend.signIn("13900007504");
        IMGEditActivity editor = openPlain("choice.png", new File(RuntimeEnvironment.getApplication().getCacheDir(), "choice.jpg"));
        editor.findViewById(R.id.rb_mosaic).performClick();
        // The mosaic button shows a plain dialog rather than a fragment, so it is taken as the
        // latest dialog shown.
        Dialog choice = ShadowDialog.getLatestDialog();
        // Each type's image is a shape whose solid colour tells whether it is marked: 0xFFFF6300
        // on type one and 0xFF78909C on type two.
        assertEquals(0xFFFF6300, ((GradientDrawable) ((ImageView) choice.findViewById(R.id.image_mosaic_type_one_img)).getDrawable()).getColor().getDefaultColor());
        assertEquals(0xFF78909C, ((GradientDrawable) ((ImageView) choice.findViewById(R.id.image_mosaic_type_two_img)).getDrawable()).getColor().getDefaultColor());
    }

    /** Mean difference of the green channel along one row. */
    private static double rowDifference(Bitmap a, Bitmap b, int y) {
        // Only green is compared, since black, white and grey pixels move all channels together.
        double sum = 0;
        // Both bitmaps must be at least as wide as a and have row y; the size checks in the test
        // run before every call.
        for (int x = 0; x < a.getWidth(); x++) sum += Math.abs(Color.green(a.getPixel(x, y)) - Color.green(b.getPixel(x, y)));
        // Dividing by the width gives a mean between 0 and 255, e.g. 120 pixels each differing by
        // 128 give 128.
        return sum / a.getWidth();
    }

    /** Opens the editor on a plain 120x90 picture, to be saved at saved, as the app's callers do. */
    private static IMGEditActivity openPlain(String name, File saved) throws Exception {
        // Each call names its own file, so tests do not share a picked picture.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A bitmap that is never drawn on is fully transparent, enough where only geometry or
            // the UI is checked.
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor reads the picture from the file uri and writes its output to saved's absolute
        // path when done.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMGEditActivity.class)
                .putExtra(IMGEditActivity.IntentExtras.uriKey, android.net.Uri.fromFile(picked))
                .putExtra(IMGEditActivity.IntentExtras.savePathKey, saved.getAbsolutePath());
        return Robolectric.buildActivity(IMGEditActivity.class, intent).setup().visible().get();
    }
}
