// Stand-in for the UPYUN Android SDK (obfuscated name as the app calls it): the upload manager signed by
// an API key; a(file, params, apiKey, complete, progress) is the form upload (see common.FormUploader:
// it goes to the backend replacement).
package com.upyun.library.a;

import com.upyun.library.c.b_2;
import com.upyun.library.c.c_2;
import com.upyun.library.common.FormUploader;

import java.io.File;
import java.util.Map;

public class j {
    private static final j instance = new j();

    public static j a() {
        return instance;
    }

    public void a(File file, Map<String, Object> params, String apiKey, b_2 complete, c_2 progress) {
        FormUploader.upload(file, params, i.done(complete), i.progress(progress));
    }
}
