// Stand-in for GalleryPick: the second spelling of IHandlerCallBack (see d.a).
package com.yancy.gallerypick.d;

public interface a_2 extends a {
}
