// Stand-in for RongCloud IMKit: the registered extension modules (RongIM.init registers the default one).
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static final RongExtensionManager instance = new RongExtensionManager();
    private final List<DefaultExtensionModule> modules = new ArrayList<>();

    public static RongExtensionManager getInstance() {
        return instance;
    }

    public List<DefaultExtensionModule> getExtensionModules() {
        return modules;
    }

    public void registerExtensionModule(DefaultExtensionModule module) {
        modules.add(module);
    }

    public void unregisterExtensionModule(DefaultExtensionModule module) {
        modules.remove(module);
    }
}
