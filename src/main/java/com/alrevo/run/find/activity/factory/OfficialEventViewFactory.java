/*
 * Supplies the OfficialEventView held by an OfficialEventModule. create wraps the module, and each
 * get asks the module for its view again, since this class stores nothing but the module.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.OfficialEventContract;

public final class OfficialEventViewFactory implements Factory {
    private final OfficialEventModule module;

    public OfficialEventViewFactory(OfficialEventModule module) {
        assert module != null;
        this.module = module;
    }

    public OfficialEventContract.OfficialEventView get() {
        // A null result from getView throws NullPointerException with this message instead of
        // being returned.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OfficialEventContract.OfficialEventView> create(OfficialEventModule module) {
        return new OfficialEventViewFactory(module);
    }
}
