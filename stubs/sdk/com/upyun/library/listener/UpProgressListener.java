// Stand-in for the UPYUN Android SDK: receives upload progress (bytes written of the file's length).
package com.upyun.library.listener;

public interface UpProgressListener {
    void onRequestProgress(long bytesWrite, long contentLength);
}
