/*
 * Exposes the View2 kept in an OfficialEventsModule as a Dagger Factory. Because a Dagger Factory
 * is a javax.inject Provider, create's result has the Provider<OfficialEventsContract.View2> type
 * that UserDynamicPresenterFactory takes.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.OfficialEventsContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the OfficialEventsModule for its view on every get; nothing is cached.
 */
public final class OfficialEventsViewFactory implements Factory<OfficialEventsContract.View2> {
    private final OfficialEventsModule module;

    public OfficialEventsViewFactory(OfficialEventsModule module) {
        this.module = module;
    }

    @Override
    public OfficialEventsContract.View2 get() {
        // A null view is never returned; it throws NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OfficialEventsContract.View2> create(OfficialEventsModule module) {
        return new OfficialEventsViewFactory(module);
    }
}
