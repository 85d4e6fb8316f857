package com.alrevo.run.find.activity.factory;

import c.a.b_2;
import c.a.c_2;
import com.alrevo.run.find.contract.DiscoveryActionDetailContract;

/**
 * Calls module.getView on every get, so each call reads the holder again.
 */
public final class DiscoveryActionDetailViewFactory implements b_2 {
    private final DiscoveryActionDetailViewHolder module;

    public DiscoveryActionDetailViewFactory(DiscoveryActionDetailViewHolder module) {
        // Checked only with assertions enabled; otherwise a null module fails in get.
        assert module != null;
        this.module = module;
    }

    @Override
    public Object b() {
        return get();
    }

    public DiscoveryActionDetailContract.DiscoveryActionDetailView get() {
        return c_2.a(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<DiscoveryActionDetailContract.DiscoveryActionDetailView> create(DiscoveryActionDetailViewHolder module) {
        return new DiscoveryActionDetailViewFactory(module);
    }
}
