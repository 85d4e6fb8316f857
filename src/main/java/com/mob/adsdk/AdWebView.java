/*
 * A DWebView subclass that configures itself as soon as it is constructed. It turns on JavaScript,
 * DOM storage and zoom, keeps caches under a private app directory, extends the user agent and
 * registers a JsApi bridge object. It also nudges the scroll position on a touch-down at the top
 * of the page.
 */
package com.mob.adsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.WebSettings;

import com.mob.adsdk.widget.dsbridge.DWebView;

import d2.jsapi.JsApi;
import d2.util.StringDecoder;
import d2.version.VersionInfo;

public class AdWebView extends DWebView {


    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings() {
        WebSettings settings = getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        String dir = getContext().getApplicationContext()
                .getDir(StringDecoder.decode("\\=[=;69"), Context.MODE_PRIVATE)
                .getPath();

        settings.setTextZoom(100);
        // Each storage group is guarded on its own, so an exception in the database setup is
        // printed and the app cache setup still runs.
        try {
            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(dir);
            // 5 * 1024 * 1024 = 5,242,880 bytes.
            settings.setAppCacheMaxSize(1024 * 1024 * 5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Appends a decoded marker, then the runtime version and build joined by a dot: version
        // "3.2" and build 7 end the stock agent with "<marker>3.2.7".
        StringBuilder builder = new StringBuilder(settings.getUserAgentString());
        builder.append(StringDecoder.decode("~1/<=:o"))
                .append(AdRuntime.getVersion())
                .append(".")
                .append(VersionInfo.getBuild());
        settings.setUserAgentString(builder.toString());

        // Registers a JsApi bound to this view with the bridge, under the name StringDecoder
        // returns, so page scripts can call it.
        addJavascriptObject(new JsApi(this), StringDecoder.decode("=:K:3"));
    }

    /**
     * On touch down at the top of the page, scroll down by one pixel first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN with scrollY at zero or less triggers the nudge; every event is still
        // passed to the parent handler afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getScrollY() <= 0) {
            scrollTo(0, 1);
        }
        return super.onTouchEvent(event);
    }

    public AdWebView(Context context) {
        super(context);
        configureSettings();
    }

}
