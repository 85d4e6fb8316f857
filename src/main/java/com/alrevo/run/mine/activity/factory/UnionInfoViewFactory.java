/*
 * Provides the View2 from a UnionInfoModule as a Dagger Factory. As a javax.inject Provider it has
 * the Provider<UnionInfoContract.View2> type that UserInfoPresenterFactory takes.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.UnionInfoContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the UnionInfoModule for its view on every get; nothing is cached.
 */
public final class UnionInfoViewFactory implements Factory<UnionInfoContract.View2> {
    private final UnionInfoModule module;

    public UnionInfoViewFactory(UnionInfoModule module) {
        this.module = module;
    }

    @Override
    public UnionInfoContract.View2 get() {
        // A null view throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<UnionInfoContract.View2> create(UnionInfoModule module) {
        return new UnionInfoViewFactory(module);
    }
}
