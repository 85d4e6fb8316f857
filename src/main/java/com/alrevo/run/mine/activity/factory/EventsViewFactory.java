/*
 * Turns an EventsModule into a Factory of EventsContract.View2, which
 * PersonalEventsFragmentComponentImpl passes on to the PersonalEventsPresenter factory.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.EventsContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the EventsModule for its view on every get; nothing is cached.
 */
public final class EventsViewFactory implements Factory<EventsContract.View2> {
    private final EventsModule module;

    public EventsViewFactory(EventsModule module) {
        this.module = module;
    }

    @Override
    public EventsContract.View2 get() {
        // Reads the module's val through its Kotlin getter, so repeated calls return one object; a
        // null view throws NullPointerException here instead.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<EventsContract.View2> create(EventsModule module) {
        return new EventsViewFactory(module);
    }
}
