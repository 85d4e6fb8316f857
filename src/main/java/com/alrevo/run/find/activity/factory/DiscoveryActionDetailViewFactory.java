/*
 * Supplies the DiscoveryActionDetailView held by a DiscoveryActionDetailModule. create wraps the
 * module, and every call to get delegates to the module's getView with no caching in between.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.DiscoveryActionDetailContract;

public final class DiscoveryActionDetailViewFactory implements Factory {
    private final DiscoveryActionDetailModule module;

    public DiscoveryActionDetailViewFactory(DiscoveryActionDetailModule module) {
        // Active only with assertions enabled, so a null module otherwise goes unnoticed until get
        // calls getView on it.
        assert module != null;
        this.module = module;
    }

    public DiscoveryActionDetailContract.DiscoveryActionDetailView get() {
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DiscoveryActionDetailContract.DiscoveryActionDetailView> create(DiscoveryActionDetailModule module) {
        return new DiscoveryActionDetailViewFactory(module);
    }
}
