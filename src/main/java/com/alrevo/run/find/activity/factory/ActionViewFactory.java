/*
 * Supplies the ActionView held by an ActionModule. create wraps the module, and each get calls
 * getView anew, with no caching in this class.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.ActionContract;

public final class ActionViewFactory implements Factory {
    private final ActionModule module;

    public ActionViewFactory(ActionModule module) {
        assert module != null;
        this.module = module;
    }

    public ActionContract.ActionView get() {
        // If getView returns null, this throws NullPointerException carrying the message below.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ActionContract.ActionView> create(ActionModule module) {
        return new ActionViewFactory(module);
    }
}
