// Stand-in for the Mob ad SDK's DSBridge web view: a plain WebView that keeps the JavaScript API
// objects added to it by namespace (there is no ad page here to call them).
package com.mob.adsdk.widget.dsbridge;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javascriptObjects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace, object);
    }
}
