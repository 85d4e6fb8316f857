/*
 * Drives the app from its launcher intent through the first-run path and saves a screenshot at
 * every step. start builds the splash screen itself, then calls follow each time the app moves on.
 * follow takes the next intent the app fired, via TestBackend, and builds that activity with it,
 * so each screen gets exactly the extras the app sent. TestBackend.settle runs the main looper
 * between steps, so server answers land before anything is clicked or drawn. show and shot share
 * the shots counter, which numbers the PNG files in the order they were taken.
 */
package com.alrevo.run;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;


/**
 * The start: the backend replacement in-process, then the app under Robolectric from the manifest's
 * Application and the launcher, following the program's own navigation (splash, guide on first start,
 * sign-in with the code the server logs, the main screen and its tabs). Prints each activity that
 * comes up and writes a PNG of each screen under target/screens/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String PHONE = "13800138000";
    /**
     * Incremented before each write, so the first picture is 01-…, the second 02-…, and a
     * directory listing shows them in the order taken.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        TestBackend.start();
        System.out.println("start: backend replacement at " + System.getProperty("api.base.url"));
        System.out.println("start: application " + RuntimeEnvironment.getApplication().getClass().getName());

        // Only the splash screen is started by hand, with the launcher's action and category;
        // every later screen comes from follow.
        show(Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
        Activity guide = follow();
        ViewPager pager = guide.findViewById(R.id.show_pager);
        // Jumps to the last guide page without animation (false). With a three-page adapter that
        // is index 2, the page holding the start button.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        TestBackend.settle();
        shot(guide, "last-page");
        guide.findViewById(R.id.start_use_btn).performClick();

        Activity signIn = follow();
        ((EditText) signIn.findViewById(R.id.text_phone)).setText(PHONE);
        signIn.findViewById(R.id.btn_login_code).performClick();
        // The server logs a code only after btn_login_code has asked for one. smsCode polls the
        // captured output for up to 15 s and takes the last code logged for this phone.
        String code = TestBackend.smsCode(PHONE);
        System.out.println("start: typing the code " + code);
        ((EditText) signIn.findViewById(R.id.text_code)).setText(code);
        shot(signIn, "code");
        signIn.findViewById(R.id.sign_in_button).performClick();

        Activity main = follow();
        // Parallel arrays: names[i] labels the screenshot of tabs[i], so both must keep the same
        // length and order.
        int[] tabs = {R.id.rb_fujin, R.id.rb_running_team, R.id.rb_running, R.id.rb_shopping, R.id.rb_mine};
        String[] names = {"discovery", "team", "run", "mall", "mine"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Settling after each click lets the tab's requests answer before the tab is captured.
            TestBackend.settle();
            System.out.println("start: tab " + names[i]);
            shot(main, "tab-" + names[i]);
        }
    }

    /** Waits for the next activity the app starts, brings it up with that intent and shows it. */
    private Activity follow() throws Exception {
        Intent next = TestBackend.nextStarted();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return show(Robolectric.buildActivity(type, next).setup().get());
    }

    private Activity show(Activity activity) throws Exception {
        // Settles before printing and capturing, so the picture shows the data the screen's first
        // requests brought back.
        TestBackend.settle();
        System.out.println("start: activity " + activity.getClass().getName());
        shot(activity, activity.getClass().getSimpleName());
        return activity;
    }

    private void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The decor view is measured and laid out at the full display size right before drawing.
        // EXACTLY forces those pixel sizes, so every picture has the display's dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files come out as, for example, 03-last-page.png: the counter padded to two digits, then
        // the step name.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("start: screen " + file.getPath());
    }
}
