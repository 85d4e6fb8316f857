// Stand-in for the UPYUN Android SDK (obfuscated name as the app calls it): the upload progress
// callback, a(bytes written, file length).
package com.upyun.library.c;

public interface c_2 {
    void a(long bytesWrite, long contentLength);
}
