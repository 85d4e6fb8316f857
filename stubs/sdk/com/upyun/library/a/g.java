// Stand-in for the UPYUN Android SDK (obfuscated name as the app calls it): upload settings; i is the
// bucket, sent along with each upload.
package com.upyun.library.a;

public class g {
    public static String i;
}
