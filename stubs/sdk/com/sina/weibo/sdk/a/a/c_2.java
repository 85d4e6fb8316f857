// Stand-in for the Weibo Android SDK 3.x share API (obfuscated names as the app calls them): the result
// of a Weibo share; b is the result code (0 sent, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.a.a;

public class c_2 {
    public int b;

    public c_2(int code) {
        b = code;
    }
}
