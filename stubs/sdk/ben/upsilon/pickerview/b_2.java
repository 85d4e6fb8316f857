// Stand-in for the pickerview wheel: the text adapter of a WheelView; subclasses give the count (a()) and the
// text of each item (a(index)); the item layout's TextView gives the text size and colour.
package ben.upsilon.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public abstract class b_2 {

    private final Context context;
    private final int itemLayout;
    private TextView style;

    public b_2(Context context, int itemLayout) {
        this.context = context;
        this.itemLayout = itemLayout;
    }

    public abstract int a();

    public abstract CharSequence a(int index);

    /** The item layout's TextView (or a plain one), read for text size and colour. */
    TextView style() {
        if (style == null) {
            View view = null;
            try {
                view = LayoutInflater.from(context).inflate(itemLayout, null);
            } catch (RuntimeException ignored) {
                // no such layout: a plain TextView below
            }
            if (!(view instanceof TextView) && view != null) view = view.findViewById(android.R.id.text1);
            style = view instanceof TextView ? (TextView) view : new TextView(context);
        }
        return style;
    }
}
