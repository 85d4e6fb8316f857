/*
 * Supplies the DiscoveryActionListView held by a DiscoveryActionListModule. create wraps the
 * module, and each get returns whatever getView yields at that moment, since this class caches
 * nothing.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.DiscoveryActionListContract;

public final class DiscoveryActionListViewFactory implements Factory {
    private final DiscoveryActionListModule module;

    public DiscoveryActionListViewFactory(DiscoveryActionListModule module) {
        assert module != null;
        this.module = module;
    }

    public DiscoveryActionListContract.DiscoveryActionListView get() {
        // A null result throws NullPointerException with this message instead of being handed on.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DiscoveryActionListContract.DiscoveryActionListView> create(DiscoveryActionListModule module) {
        return new DiscoveryActionListViewFactory(module);
    }
}
