// Stand-in for AndroidPicker: its conversion utility (obfuscated); a(context, dp) gives the size in pixels.
package cn.qqtheme.framework.c;

import android.content.Context;

public class a_2 {

    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
