// Stand-in for the Mob ad SDK: the SDK's runtime state; its page config is empty (no ad server here).
package com.mob.adsdk;

public class AdRuntime {
    private static final AdRuntime instance = new AdRuntime();
    private final AdConfig config = new AdConfig();

    public static AdRuntime getInstance() {
        return instance;
    }

    public AdConfig getConfig() {
        return config;
    }

    public static String getVersion() {
        return "0";
    }
}
