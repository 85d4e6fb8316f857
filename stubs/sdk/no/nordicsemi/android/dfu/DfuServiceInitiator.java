// Stand-in for Nordic DFU: describes an update (device address, name, bond, firmware zip) and start()s it in the
// given DfuBaseService subclass; when that service can't be started the failure is reported straight away.
package no.nordicsemi.android.dfu;

import android.content.Context;
import android.content.Intent;

public class DfuServiceInitiator {

    private final String deviceAddress;
    private String deviceName;
    private boolean keepBond;
    private boolean buttonlessInSecureDfu;
    private String zipPath;

    public DfuServiceInitiator(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public DfuServiceInitiator setDeviceName(String name) {
        deviceName = name;
        return this;
    }

    public DfuServiceInitiator setKeepBond(boolean keepBond) {
        this.keepBond = keepBond;
        return this;
    }

    public DfuServiceInitiator setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(boolean enable) {
        buttonlessInSecureDfu = enable;
        return this;
    }

    public DfuServiceInitiator setZip(String path) {
        zipPath = path;
        return this;
    }

    public DfuServiceController start(Context context, Class<? extends DfuBaseService> service) {
        DfuServiceController controller = new DfuServiceController(deviceAddress);
        Intent intent = new Intent(context, service)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, deviceAddress)
                .putExtra("device_name", deviceName)
                .putExtra("keep_bond", keepBond)
                .putExtra("buttonless_secure", buttonlessInSecureDfu)
                .putExtra("zip_path", zipPath);
        // When the service cannot be started, this stub reports ERROR_DEVICE_NOT_FOUND for the
        // address at once; Nordic's own start() ignores what startService returns and reports
        // nothing here.
        if (context.startService(intent) == null) {
            DfuServiceListenerHelper.reportError(deviceAddress, DfuBaseService.ERROR_DEVICE_NOT_FOUND, "no device");
        }
        return controller;
    }
}
