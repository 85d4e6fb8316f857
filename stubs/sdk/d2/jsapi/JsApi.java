// Stand-in for the Mob ad SDK's page JavaScript API: the page's referer (none set here) and its
// release/reset hooks.
package d2.jsapi;

import com.mob.adsdk.widget.dsbridge.DWebView;

public class JsApi {
    public static String referer;
    private static DWebView webView;

    public JsApi(DWebView view) {
        webView = view;
    }

    public static void release() {
        webView = null;
    }

    public static void reset() {
        referer = null;
    }
}
