// Stand-in for GalleryPick: its screen utilities (obfuscated): a = screen width, b = screen height, in pixels.
package com.yancy.gallerypick.e;

import android.content.Context;

public class b_2 {

    public static int a(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int b(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
