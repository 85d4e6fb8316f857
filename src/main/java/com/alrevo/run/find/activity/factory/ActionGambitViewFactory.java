/*
 * Supplies the ActionGambitView held by an ActionGambitModule. create wraps the module, and each
 * get asks the module for its view again, with no caching here.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.ActionGambitContract;

public final class ActionGambitViewFactory implements Factory {
    private final ActionGambitModule module;

    public ActionGambitViewFactory(ActionGambitModule module) {
        assert module != null;
        this.module = module;
    }

    public ActionGambitContract.ActionGambitView get() {
        // A null view from getView throws NullPointerException with this message instead of
        // reaching the caller.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ActionGambitContract.ActionGambitView> create(ActionGambitModule module) {
        return new ActionGambitViewFactory(module);
    }
}
