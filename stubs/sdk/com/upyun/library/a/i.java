// Stand-in for the UPYUN Android SDK (obfuscated name as the app calls it): the upload manager signed by
// operator and signature; both a(...) forms are the form upload of common.UploadManager (it goes to
// the backend replacement, which needs no signature).
package com.upyun.library.a;

import com.upyun.library.common.UploadManager;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import java.io.File;
import java.util.Collections;
import java.util.Map;

public class i {
    private static final i instance = new i();

    public static i a() {
        return instance;
    }

    public void a(File file, Map<String, Object> params, String operator, String signature, UpCompleteListener complete, UpProgressListener progress) {
        UploadManager.getInstance().formUpload(file, params, null, complete, progress);
    }

    /** The policy is UPYUN's signed parameter set; it is sent along as the field "policy". */
    public void a(File file, String policy, String operator, String signature, UpCompleteListener complete, UpProgressListener progress) {
        UploadManager.getInstance().formUpload(file, Collections.singletonMap("policy", policy), null, complete, progress);
    }
}
