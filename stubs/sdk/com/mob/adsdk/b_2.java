// Stand-in for the Mob ad SDK (obfuscated names as the app calls them): the ad SDK entry point. There is
// no ad server here: every ad request reports "no ad" through its listener's onError, on the main
// looper. Set-up initialises Universal-Image-Loader's ImageLoader.
package com.mob.adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class b_2 {
    public static final int NO_AD = 204;
    private static final b_2 instance = new b_2();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static b_2 a() {
        return instance;
    }

    /** Set-up; the app passes no listener. */
    public void a(Context context, com.mob.adsdk.a_2 config, Object listener) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }

    /** Interstitial ad; the app passes no listener, and there is no ad to show. */
    public void a(Activity activity, String posId, float width, Object listener) {
    }

    /** Banner ad into the container. */
    public void a(Activity activity, final String posId, ViewGroup container, float width, float height, final b_3 listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(posId, NO_AD, "no ad");
            }
        });
    }

    /** Native express ads (count of them). */
    public void a(Activity activity, final String posId, float width, int count, final j listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(posId, NO_AD, "no ad");
            }
        });
    }

    /** A loaded banner ad. */
    public interface a_2 {
        void setRefreshInterval(int seconds);

        void destroy();
    }

    /** Banner ad listener. */
    public interface b_3 {
        void onAdLoad(String id, a_2 ad);

        void onAdShow(String id);

        void onAdClose(String id);

        void onAdClick(String id);

        void onError(String id, int code, String message);
    }

    /** A loaded native express ad. */
    public interface i {
        String getId();

        void render(ViewGroup container);
    }

    /** Native express ad listener. */
    public interface j {
        void onAdLoad(List<i> ads);

        void onAdShow(String id);

        void onAdClose(String id);

        void onAdClick(String id);

        void onError(String id, int code, String message);
    }
}
