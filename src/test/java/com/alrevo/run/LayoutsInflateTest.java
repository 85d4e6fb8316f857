/*
 * Inflates each layout resource that has an XML file in a src/main/res directory starting with
 * "layout", using one themed activity, and collects the failures so every broken layout is
 * reported in one assertion.
 */
package com.alrevo.run;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Every layout of src/main/res/layout* inflates in an activity with the manifest's application theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so it is already in place when the activity is created.
        controller.get().setTheme(RuntimeEnvironment.getApplication().getApplicationInfo().theme);
        AppCompatActivity activity = controller.setup().get();
        File[] dirs = new File("src/main/res").listFiles((d, n) -> n.startsWith("layout"));
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            boolean ours = false;
            // R.layout also lists library layouts; only names with a matching XML file in one of
            // the project's layout directories are counted and inflated.
            for (File dir : dirs) ours |= new File(dir, f.getName() + ".xml").exists();
            if (!ours) continue;
            count++;
            try {
                // Inflating into a fresh FrameLayout with attachToRoot true gives each layout's
                // root a parent to resolve its layout params against.
                activity.getLayoutInflater().inflate(f.getInt(null), new FrameLayout(activity), true);
            } catch (Throwable e) {
                // The message keeps the outer error and, when it differs, the deepest cause, which
                // usually names the failing view or attribute.
                Throwable c = e;
                while (c.getCause() != null) c = c.getCause();
                failed.add(f.getName() + ": " + e + (c != e ? " <- " + c : ""));
            }
        }
        assertTrue("no layout found", count > 400);
        assertTrue(failed.size() + " of " + count + " layouts fail:\n" + String.join("\n", failed), failed.isEmpty());
    }
}
