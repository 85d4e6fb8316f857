/*
 * Wraps an IntegralListModule as a Dagger Factory of its IntegralListContract.View2, so the view
 * can be handed around as a Provider. create builds a new factory on each call.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.IntegralListContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the IntegralListModule for its view on every get; nothing is cached.
 */
public final class IntegralListViewFactory implements Factory<IntegralListContract.View2> {
    private final IntegralListModule module;

    public IntegralListViewFactory(IntegralListModule module) {
        this.module = module;
    }

    @Override
    public IntegralListContract.View2 get() {
        // getView is the Kotlin getter of the module's val, so every call returns one object; a
        // null view throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<IntegralListContract.View2> create(IntegralListModule module) {
        return new IntegralListViewFactory(module);
    }
}
