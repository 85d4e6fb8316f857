/*
 * Turns an InviteModule into a Factory of InviteContract.View2 for
 * MineInviteActivityComponentImpl, which feeds it to the InvitePresenter factory.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.InviteContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the InviteModule for its view on every get; nothing is cached.
 */
public final class InviteViewFactory implements Factory<InviteContract.View2> {
    private final InviteModule module;

    public InviteViewFactory(InviteModule module) {
        this.module = module;
    }

    @Override
    public InviteContract.View2 get() {
        // The module's Kotlin val getter gives the same view on each call; null is refused with
        // NullPointerException and this message, never returned.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<InviteContract.View2> create(InviteModule module) {
        return new InviteViewFactory(module);
    }
}
