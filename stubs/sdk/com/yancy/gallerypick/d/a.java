// Stand-in for GalleryPick: IHandlerCallBack (obfuscated), told how a pick went: a() started, a(paths) the
// chosen image files, b() cancelled, c() finished (always last), d() failed.
package com.yancy.gallerypick.d;

import java.util.List;

public interface a {
    void a();

    void a(List<String> photoList);

    void b();

    void c();

    void d();
}
