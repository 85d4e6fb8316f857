// Stand-in for Nordic DFU: the update service the app subclasses. There is no Bluetooth device behind this
// stand-in, so each update it is started for ends in an error ("no device") reported to the listeners.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

public abstract class DfuBaseService extends IntentService {

    public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final int ERROR_DEVICE_NOT_FOUND = 1;
    public static final int ERROR_TYPE_OTHER = 0;

    public DfuBaseService() {
        super("DfuBaseService");
    }

    /** The activity the update's notification opens. */
    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    protected void onHandleIntent(Intent intent) {
        String address = intent == null ? null : intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        if (DfuServiceController.isAborted(address)) return;
        DfuServiceListenerHelper.reportError(address, ERROR_DEVICE_NOT_FOUND, "no device");
    }
}
