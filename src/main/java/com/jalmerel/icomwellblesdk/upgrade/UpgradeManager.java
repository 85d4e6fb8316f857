package com.jalmerel.icomwellblesdk.upgrade;

import android.content.Context;

/**
 * Process-wide holder for firmware upgrades; the app runs the upgrade itself through DfuService.
 */
public class UpgradeManager {
    private static UpgradeManager instance;
    private final Context context;

    private UpgradeManager(Context context) {
        this.context = context;
    }

    public static synchronized UpgradeManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeManager(context.getApplicationContext());
        }
        return instance;
    }
}
