/*
 * Supplies the NewsView held by a NewsModule. create wraps the module, and every get calls getView
 * without caching.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.NewsContract;

public final class NewsViewFactory implements Factory {
    private final NewsModule module;

    public NewsViewFactory(NewsModule module) {
        assert module != null;
        this.module = module;
    }

    public NewsContract.NewsView get() {
        // A null view throws NullPointerException here, carrying the message below, so callers
        // never receive null.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NewsContract.NewsView> create(NewsModule module) {
        return new NewsViewFactory(module);
    }
}
