package com.alrevo.run.find.activity.factory;

import c.a.b_2;
import c.a.c_2;
import com.alrevo.run.find.contract.CountryRankContract;

/**
 * Calls module.getView on every get; this class caches nothing.
 */
public final class CountryRankViewFactory implements b_2 {
    private final CountryRankViewHolder module;

    public CountryRankViewFactory(CountryRankViewHolder module) {
        // Checked only with assertions on; otherwise a null module fails in get.
        assert module != null;
        this.module = module;
    }

    @Override
    public Object b() {
        return get();
    }

    public CountryRankContract.CountryRankView get() {
        return c_2.a(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<CountryRankContract.CountryRankView> create(CountryRankViewHolder module) {
        return new CountryRankViewFactory(module);
    }
}
