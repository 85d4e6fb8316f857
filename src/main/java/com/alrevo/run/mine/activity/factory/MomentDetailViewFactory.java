/*
 * Hands out the View2 held by a MomentDetailModule as a Dagger Factory, which is also a
 * javax.inject Provider, so create returns the Provider<MomentDetailContract.View2> type that
 * MomentPresenterFactory takes.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.MomentDetailContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the MomentDetailModule for its view on every get; nothing is cached.
 */
public final class MomentDetailViewFactory implements Factory<MomentDetailContract.View2> {
    private final MomentDetailModule module;

    public MomentDetailViewFactory(MomentDetailModule module) {
        this.module = module;
    }

    @Override
    public MomentDetailContract.View2 get() {
        // If the module holds null, this throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MomentDetailContract.View2> create(MomentDetailModule module) {
        return new MomentDetailViewFactory(module);
    }
}
