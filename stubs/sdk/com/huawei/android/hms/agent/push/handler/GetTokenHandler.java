// Stand-in for Huawei HMS Agent: receives the result of a push token request.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int result);
}
