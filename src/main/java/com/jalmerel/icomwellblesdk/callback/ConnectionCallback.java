package com.jalmerel.icomwellblesdk.callback;

/**
 * Connection state codes from BLEService (1000 ready, 1002 failed, 1003 Bluetooth off, ...).
 */
public interface ConnectionCallback extends ValueCallback2 {
}
