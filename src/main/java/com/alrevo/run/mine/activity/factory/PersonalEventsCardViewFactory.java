/*
 * Turns a PersonalEventsCardModule into a Dagger Factory, which is a javax.inject Provider, for
 * its card view. That matches the Provider<PersonalEventsCardContract.View2> that
 * PersonalEventsCardPresenterFactory takes to build its presenters.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.PersonalEventsCardContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the PersonalEventsCardModule for its view on every get; nothing is cached.
 */
public final class PersonalEventsCardViewFactory implements Factory<PersonalEventsCardContract.View2> {
    private final PersonalEventsCardModule module;

    public PersonalEventsCardViewFactory(PersonalEventsCardModule module) {
        this.module = module;
    }

    @Override
    public PersonalEventsCardContract.View2 get() {
        // If the module's view is null, this throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<PersonalEventsCardContract.View2> create(PersonalEventsCardModule module) {
        return new PersonalEventsCardViewFactory(module);
    }
}
