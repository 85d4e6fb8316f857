/*
 * Supplies the DiscoveryView held by a DiscoveryModule. create wraps the module, and every get
 * delegates to getView without storing the result.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.DiscoveryContract;

public final class DiscoveryViewFactory implements Factory {
    private final DiscoveryModule module;

    public DiscoveryViewFactory(DiscoveryModule module) {
        assert module != null;
        this.module = module;
    }

    public DiscoveryContract.DiscoveryView get() {
        // If getView returns null, this throws NullPointerException carrying the message below, so
        // callers never receive null.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DiscoveryContract.DiscoveryView> create(DiscoveryModule module) {
        return new DiscoveryViewFactory(module);
    }
}
