// Stand-in for GalleryPick: its R class, of which the code names only id.toolbar (the app's own toolbar id).
package com.yancy.gallerypick;

public final class R {
    public static final class id {
        public static final int toolbar = com.alrevo.run.R.id.toolbar;
    }
}
