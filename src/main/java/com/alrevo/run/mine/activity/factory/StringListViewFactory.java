package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.StringListContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the AlbumViewHolder module for its view on every get; nothing is cached.
 */
public final class StringListViewFactory implements Factory<StringListContract.View2> {
    private final AlbumViewHolder module;

    public StringListViewFactory(AlbumViewHolder module) {
        this.module = module;
    }

    @Override
    public StringListContract.View2 get() {
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<StringListContract.View2> create(AlbumViewHolder module) {
        return new StringListViewFactory(module);
    }
}
