/*
 * Lets Dagger build a PersonalEventsCardPresenter from a Provider of the card view.
 * PersonalEventsCardViewFactory.create gives a Provider of that type, reading the view from a
 * PersonalEventsCardModule.
 */
package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.PersonalEventsCardContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new PersonalEventsCardPresenter on every get, built on the view the provider gives at that moment.
 */
public final class PersonalEventsCardPresenterFactory implements Factory<PersonalEventsCardPresenter> {
    private final Provider<PersonalEventsCardContract.View2> viewProvider;

    public PersonalEventsCardPresenterFactory(Provider<PersonalEventsCardContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public PersonalEventsCardPresenter get() {
        // The provider is asked here, not in the constructor, so the view need not exist when the
        // factory is made. A provider failure shows up only when get is called.
        return new PersonalEventsCardPresenter(viewProvider.get());
    }

    public static Factory<PersonalEventsCardPresenter> create(Provider<PersonalEventsCardContract.View2> viewProvider) {
        return new PersonalEventsCardPresenterFactory(viewProvider);
    }
}
