/*
 * Serves the View2 inside a SaveApplyModule as a Dagger Factory. A Dagger Factory is a
 * javax.inject Provider, so create yields the Provider<SaveApplyContract.View2> type that
 * ApplyPresenterFactory takes.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.SaveApplyContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the SaveApplyModule for its view on every get; nothing is cached.
 */
public final class SaveApplyViewFactory implements Factory<SaveApplyContract.View2> {
    private final SaveApplyModule module;

    public SaveApplyViewFactory(SaveApplyModule module) {
        this.module = module;
    }

    @Override
    public SaveApplyContract.View2 get() {
        // A null view throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SaveApplyContract.View2> create(SaveApplyModule module) {
        return new SaveApplyViewFactory(module);
    }
}
