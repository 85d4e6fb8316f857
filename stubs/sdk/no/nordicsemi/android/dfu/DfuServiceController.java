// Stand-in for Nordic DFU: controls one started update; abort() stops it before it runs and reports it aborted.
package no.nordicsemi.android.dfu;

import java.util.HashSet;
import java.util.Set;

public class DfuServiceController {

    private static final Set<String> ABORTED = new HashSet<>();
    private final String address;

    DfuServiceController(String address) {
        this.address = address;
        synchronized (ABORTED) {
            ABORTED.remove(address);
        }
    }

    public void abort() {
        synchronized (ABORTED) {
            if (!ABORTED.add(address)) return;
        }
        DfuServiceListenerHelper.reportAborted(address);
    }

    static boolean isAborted(String address) {
        synchronized (ABORTED) {
            return ABORTED.contains(address);
        }
    }
}
