// Stand-in for Banner 1.4: the image loader (obfuscated name) the Banner asks to show each page's image.
package com.youth.banner.b;

import android.content.Context;
import android.widget.ImageView;

public abstract class a_2 {

    /** Shows the image given by path (a URL, file, resource...) in imageView. */
    public abstract void a(Context context, Object path, ImageView imageView);
}
