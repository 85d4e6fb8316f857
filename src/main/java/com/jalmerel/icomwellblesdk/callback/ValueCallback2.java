/*
 * A single-method int callback with the same shape as BleCallbacks.ValueListener, though it can't
 * be assigned to it.
 */
package com.jalmerel.icomwellblesdk.callback;

public interface ValueCallback2 {
    void onValue(int value);
}
