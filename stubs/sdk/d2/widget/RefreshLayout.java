// Stand-in for the Mob ad SDK's pull-to-refresh layout: a SwipeRefreshLayout.
package d2.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

public class RefreshLayout extends SwipeRefreshLayout {
    public RefreshLayout(Context context) {
        super(context);
    }
}
