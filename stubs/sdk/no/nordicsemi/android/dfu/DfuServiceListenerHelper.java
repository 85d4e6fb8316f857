// Stand-in for Nordic DFU: keeps the registered progress listeners and hands them the update's events on the
// main thread.
package no.nordicsemi.android.dfu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DfuServiceListenerHelper {

    private static final List<DfuProgressListener> LISTENERS = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored and listeners live in a static list. The Nordic library registers a
     * local broadcast receiver on the context instead.
     */
    public static void registerProgressListener(Context context, DfuProgressListener listener) {
        synchronized (LISTENERS) {
            if (!LISTENERS.contains(listener)) LISTENERS.add(listener);
        }
    }

    public static void unregisterProgressListener(Context context, DfuProgressListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    static void reportError(final String address, final int error, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (DfuProgressListener listener : listeners()) {
                    listener.onError(address, error, DfuBaseService.ERROR_TYPE_OTHER, message);
                }
            }
        });
    }

    static void reportAborted(final String address) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (DfuProgressListener listener : listeners()) listener.onDfuAborted(address);
            }
        });
    }

    private static List<DfuProgressListener> listeners() {
        synchronized (LISTENERS) {
            return new ArrayList<>(LISTENERS);
        }
    }
}
