package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.EventsContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the AmountViewHolder module for its view on every get; nothing is cached.
 */
public final class EventsViewFactory implements Factory<EventsContract.View2> {
    private final AmountViewHolder module;

    public EventsViewFactory(AmountViewHolder module) {
        this.module = module;
    }

    @Override
    public EventsContract.View2 get() {
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<EventsContract.View2> create(AmountViewHolder module) {
        return new EventsViewFactory(module);
    }
}
