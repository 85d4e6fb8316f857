// Stand-in for the Amap search SDK: the error code a search reports when it can't reach Amap's server.
package com.amap.api.services.core;

public class AMapException {
    /** Network failure: there is no search server here. */
    public static final int CODE_AMAP_CLIENT_NETWORK_EXCEPTION = 1802;
}
