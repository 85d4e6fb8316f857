// Stand-in for the Amap search SDK: the codes a search reports (success, or no answer from the server).
package com.amap.api.services.core;

public class AMapException {
    public static final int CODE_AMAP_SUCCESS = 1000;
    /** Network failure: the search server didn't answer. */
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1802;
}
