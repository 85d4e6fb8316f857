/*
 * Turns a MedalsModule into a Factory of MedalsContract.View2 for
 * PersonalHonourActivityComponentImpl, which passes it to the MedalsPresenter factory.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.MedalsContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the MedalsModule for its view on every get; nothing is cached.
 */
public final class MedalsViewFactory implements Factory<MedalsContract.View2> {
    private final MedalsModule module;

    public MedalsViewFactory(MedalsModule module) {
        this.module = module;
    }

    @Override
    public MedalsContract.View2 get() {
        // getView reads the module's Kotlin val, so every call yields one object; a null view
        // throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MedalsContract.View2> create(MedalsModule module) {
        return new MedalsViewFactory(module);
    }
}
