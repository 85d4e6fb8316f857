/*
 * Declares the callback interfaces as nested types. Each one extends ValueListener, so an
 * implementer must supply onValue(int) as well as the interface's own typed method. That gives
 * every nested interface except ValueListener at least two abstract methods, so none of them can
 * be written as a lambda. The typed methods pass RealTimeSportsData, SportsData, DeviceData, or
 * plain ints and booleans.
 */
package com.jalmerel.icomwellblesdk.callback;

import com.jalmerel.icomwellblesdk.model.DeviceData;
import com.jalmerel.icomwellblesdk.model.RealTimeSportsData;
import com.jalmerel.icomwellblesdk.model.SportsData;

public interface BleCallbacks {


    interface ValuesListener extends ValueListener {
        void onValues(int version, int build);
    }

    interface SwitchListener extends ValueListener {
        void onSwitch(boolean open);
    }

    interface NotifyListener extends ValueListener {
        void onNotify(boolean open);
    }

    interface ProgressListener extends ValueListener {
        void onProgress(int progress);
    }

    interface  RealTimeSportsListener extends ValueListener{
        void onRealTimeSports(RealTimeSportsData realTimeSportsData);
    }

    /**
     * Takes the same argument type as RealTimeSportsListener but uses a different method name, so
     * one implementation can't stand in for the other.
     */
    interface RealTimeDataListener extends ValueListener {
        void onRealTimeData(RealTimeSportsData realTimeSportsData);
    }

    interface SportsDataListener extends ValueListener {
        void onSportsData(SportsData sportsData);

        void onFinished();
    }

    interface VibrationListener extends ValueListener {
        void onVibrate(boolean isVibrate);
    }

    interface LightListener extends ValueListener {
        void onLight(boolean isLighting);
    }

    interface DualBooleanListener extends ValueListener {
        void onDualBoolean(boolean success, boolean enabled);
    }

    interface StartListener extends ValueListener {
        void onStart();
    }

    interface ResetListener extends ValueListener {
        void onReset();
    }

    interface ConnectionListener extends ValueListener {
        void onConnected();

        /**
         * Redeclares the inherited onValue with the same signature, so the contract is unchanged
         * and implementers still write it once.
         */
        @Override
        void onValue(int result);

        void onDisconnected();
    }

    interface DataListener extends ValueListener {
        void onDeviceData(DeviceData deviceData);
    }

    /**
     * Has the same shape as DualBooleanListener, yet the two types are related only through
     * ValueListener.
     */
    interface BooleanPairListener extends ValueListener {
        void onBooleanPair(boolean success, boolean enabled);
    }

    interface ErrorListener extends ValueListener {
        void onErrorCode(int errorCode);
    }

    /**
     * This is the only interface here with a single abstract method, so it is the only one usable
     * as a lambda.
     */
    interface ValueListener {
        void onValue(int result);
    }
}
