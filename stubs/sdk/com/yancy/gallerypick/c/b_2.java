// Stand-in for GalleryPick: the second spelling of GalleryPick (see c.b); a() gives the same instance.
package com.yancy.gallerypick.c;

public class b_2 extends b {

    private b_2() {
    }

    public static b a() {
        return b.a();
    }
}
