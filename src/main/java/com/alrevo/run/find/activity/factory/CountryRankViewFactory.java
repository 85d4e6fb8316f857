/*
 * Supplies the CountryRankView held by a CountryRankModule. create wraps the module, and each get
 * asks the module again, so any caching has to come from the caller.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.CountryRankContract;

public final class CountryRankViewFactory implements Factory {
    private final CountryRankModule module;

    public CountryRankViewFactory(CountryRankModule module) {
        assert module != null;
        this.module = module;
    }

    public CountryRankContract.CountryRankView get() {
        // A null view from the module fails here with NullPointerException rather than later, when
        // the view is used.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CountryRankContract.CountryRankView> create(CountryRankModule module) {
        return new CountryRankViewFactory(module);
    }
}
