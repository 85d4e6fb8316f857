// Stand-in for the UPYUN Android SDK: the upload manager; formUpload sends the file to the backend
// replacement (see FormUploader) and reports through the listeners.
package com.upyun.library.common;

import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import java.io.File;
import java.util.Map;

public class UploadManager {
    private static final UploadManager instance = new UploadManager();

    public static UploadManager getInstance() {
        return instance;
    }

    /** apiKey signs the upload policy for UPYUN; the backend replacement needs no signature. */
    public void formUpload(File file, Map<String, Object> params, String apiKey,
                           final UpCompleteListener complete, final UpProgressListener progress) {
        FormUploader.upload(file, params, new FormUploader.Done() {
            @Override
            public void done(boolean success, String result) {
                complete.onComplete(success, result);
            }
        }, progress == null ? null : new FormUploader.Progress() {
            @Override
            public void progress(long written, long total) {
                progress.onRequestProgress(written, total);
            }
        });
    }
}
