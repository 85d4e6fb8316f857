/*
 * Exposes a MedalDisplayModule's view as a Dagger Factory, which
 * PersonalHonourFragmentComponentImpl hands to the MedalDetailPresenter factory. create only calls
 * the constructor.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.MedalDisplayContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the MedalDisplayModule for its view on every get; nothing is cached.
 */
public final class MedalDisplayViewFactory implements Factory<MedalDisplayContract.View2> {
    private final MedalDisplayModule module;

    public MedalDisplayViewFactory(MedalDisplayModule module) {
        this.module = module;
    }

    @Override
    public MedalDisplayContract.View2 get() {
        // Reads the Kotlin val through getView, so calls return one object; a null view throws
        // NullPointerException with this message instead of reaching the presenter.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MedalDisplayContract.View2> create(MedalDisplayModule module) {
        return new MedalDisplayViewFactory(module);
    }
}
