/*
 * A single-method callback that receives one ICWDevice, so it can be written as a lambda.
 */
package com.jalmerel.icomwellblesdk.callback;

import com.jalmerel.icomwellblesdk.model.ICWDevice;

public interface DeviceCallback {
    void onDevice(ICWDevice device);
}
