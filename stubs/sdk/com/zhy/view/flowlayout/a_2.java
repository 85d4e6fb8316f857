// Stand-in for hongyang FlowLayout: the code's obfuscated name of FlowLayout (the row-wrapping layout).
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

public class a_2 extends FlowLayout {

    public a_2(Context context) {
        super(context);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
