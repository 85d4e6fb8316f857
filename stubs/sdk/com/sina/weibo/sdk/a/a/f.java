// Stand-in for the Weibo Android SDK 3.x share API (obfuscated names as the app calls them): the share
// API object. There is no Weibo app here, so a result handed to it is always "cancelled" (code 1).
package com.sina.weibo.sdk.a.a;

import android.content.Intent;

public class f {
    /** Registers the app with the Weibo app (none here). */
    public boolean a() {
        return true;
    }

    /** Hands the share result of the intent to the handler: always cancelled here. */
    public boolean a(Intent intent, e.a_2 handler) {
        handler.a(new c_2(1));
        return true;
    }
}
