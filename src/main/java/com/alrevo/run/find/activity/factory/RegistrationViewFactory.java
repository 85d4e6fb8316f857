/*
 * Supplies the RegistrationView held by a RegistrationModule. create wraps the module, and each
 * get calls getView afresh, with no caching in this class.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.RegistrationContract;

public final class RegistrationViewFactory implements Factory {
    private final RegistrationModule module;

    public RegistrationViewFactory(RegistrationModule module) {
        // Checked only when assertions are enabled; create passes its argument through without
        // further checks.
        assert module != null;
        this.module = module;
    }

    public RegistrationContract.RegistrationView get() {
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RegistrationContract.RegistrationView> create(RegistrationModule module) {
        return new RegistrationViewFactory(module);
    }
}
