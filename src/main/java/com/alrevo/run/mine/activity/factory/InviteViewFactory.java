package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.InviteContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the AboutViewHolder module for its view on every get; nothing is cached.
 */
public final class InviteViewFactory implements Factory<InviteContract.View2> {
    private final AboutViewHolder module;

    public InviteViewFactory(AboutViewHolder module) {
        this.module = module;
    }

    @Override
    public InviteContract.View2 get() {
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<InviteContract.View2> create(AboutViewHolder module) {
        return new InviteViewFactory(module);
    }
}
