package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.MedalDisplayContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the ApplyViewHolder module for its view on every get; nothing is cached.
 */
public final class MedalDisplayViewFactory implements Factory<MedalDisplayContract.View2> {
    private final ApplyViewHolder module;

    public MedalDisplayViewFactory(ApplyViewHolder module) {
        this.module = module;
    }

    @Override
    public MedalDisplayContract.View2 get() {
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MedalDisplayContract.View2> create(ApplyViewHolder module) {
        return new MedalDisplayViewFactory(module);
    }
}
