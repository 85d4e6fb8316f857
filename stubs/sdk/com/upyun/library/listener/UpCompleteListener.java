// Stand-in for the UPYUN Android SDK: receives the end of an upload (success, and the server's answer
// or the failure message).
package com.upyun.library.listener;

public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}
