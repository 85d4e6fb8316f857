/*
 * Gives out the View2 from a StringListModule as a Dagger Factory. Since a Dagger Factory is a
 * javax.inject Provider, it fits the Provider<StringListContract.View2> that
 * OfficialBgPresenterFactory takes.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.StringListContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the StringListModule for its view on every get; nothing is cached.
 */
public final class StringListViewFactory implements Factory<StringListContract.View2> {
    private final StringListModule module;

    public StringListViewFactory(StringListModule module) {
        this.module = module;
    }

    @Override
    public StringListContract.View2 get() {
        // A null view throws NullPointerException carrying this message instead of being returned.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<StringListContract.View2> create(StringListModule module) {
        return new StringListViewFactory(module);
    }
}
