// Stand-in for the Weibo Android SDK 3.x share API (obfuscated names as the app calls them): the
// handler side; a_2 receives share results.
package com.sina.weibo.sdk.a.a;

public interface e {
    interface a_2 {
        void a(c_2 response);
    }
}
