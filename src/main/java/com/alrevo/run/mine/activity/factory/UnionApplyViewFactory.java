/*
 * Wraps a UnionApplyModule's View2 in a Dagger Factory. A Dagger Factory is a javax.inject
 * Provider, so create returns the Provider<UnionApplyContract.View2> type that
 * UnionApplyPresenterFactory takes.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.UnionApplyContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the UnionApplyModule for its view on every get; nothing is cached.
 */
public final class UnionApplyViewFactory implements Factory<UnionApplyContract.View2> {
    private final UnionApplyModule module;

    public UnionApplyViewFactory(UnionApplyModule module) {
        this.module = module;
    }

    @Override
    public UnionApplyContract.View2 get() {
        // If the view is null, this throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<UnionApplyContract.View2> create(UnionApplyModule module) {
        return new UnionApplyViewFactory(module);
    }
}
