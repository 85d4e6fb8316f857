/*
 * Supplies the GambitView held by a GambitModule. create wraps the module, and each get calls
 * getView again, with no caching in this class.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.GambitContract;

public final class GambitViewFactory implements Factory {
    private final GambitModule module;

    public GambitViewFactory(GambitModule module) {
        assert module != null;
        this.module = module;
    }

    public GambitContract.GambitView get() {
        // A null view throws NullPointerException here with the message below.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<GambitContract.GambitView> create(GambitModule module) {
        return new GambitViewFactory(module);
    }
}
