/*
 * Supplies the RegistrationGiftView held by a RegistrationGiftModule. create wraps the module, and
 * every get delegates to getView, so any reuse of one view must come from the module or the
 * caller.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.RegistrationGiftContract;

public final class RegistrationGiftViewFactory implements Factory {
    private final RegistrationGiftModule module;

    public RegistrationGiftViewFactory(RegistrationGiftModule module) {
        assert module != null;
        this.module = module;
    }

    public RegistrationGiftContract.RegistrationGiftView get() {
        // A null view throws NullPointerException here rather than later, when the view is first
        // used.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RegistrationGiftContract.RegistrationGiftView> create(RegistrationGiftModule module) {
        return new RegistrationGiftViewFactory(module);
    }
}
