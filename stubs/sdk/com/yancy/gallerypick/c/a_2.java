// Stand-in for GalleryPick: the second spelling of GalleryConfig (see c.a); a_3() starts its builder.
package com.yancy.gallerypick.c;

public class a_2 extends a {

    a_2() {
    }

    public static Builder a_3() {
        return a();
    }
}
