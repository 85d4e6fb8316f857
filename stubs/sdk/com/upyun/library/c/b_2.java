// Stand-in for the UPYUN Android SDK (obfuscated name as the app calls it): the upload-complete callback,
// a(success, server answer or failure message).
package com.upyun.library.c;

public interface b_2 {
    void a(boolean isSuccess, String result);
}
