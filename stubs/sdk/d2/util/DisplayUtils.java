// Stand-in for the Mob ad SDK's display helpers: dp to pixels.
package d2.util;

import android.content.Context;

public class DisplayUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
