/*
 * Supplies the NearbyActionView held by a NearbyActionModule. create wraps the module, and each
 * get delegates to getView afresh, so repeated calls return whatever the module returns.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.NearbyActionContract;

public final class NearbyActionViewFactory implements Factory {
    private final NearbyActionModule module;

    public NearbyActionViewFactory(NearbyActionModule module) {
        assert module != null;
        this.module = module;
    }

    public NearbyActionContract.NearbyActionView get() {
        // A null view from the module throws NullPointerException here instead of reaching the
        // consumer.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NearbyActionContract.NearbyActionView> create(NearbyActionModule module) {
        return new NearbyActionViewFactory(module);
    }
}
