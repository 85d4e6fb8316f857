package com.alrevo.run.find.activity.factory;

import c.a.b_2;
import c.a.c_2;
import com.alrevo.run.find.contract.NewsContract;

/**
 * Calls module.getView on every get; nothing is cached.
 */
public final class NewsViewFactory implements b_2 {
    private final NewsViewHolder module;

    public NewsViewFactory(NewsViewHolder module) {
        // Checked only with assertions on; otherwise a null module fails in get.
        assert module != null;
        this.module = module;
    }

    @Override
    public Object b() {
        return get();
    }

    public NewsContract.NewsView get() {
        return c_2.a(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static b_2<NewsContract.NewsView> create(NewsViewHolder module) {
        return new NewsViewFactory(module);
    }
}
