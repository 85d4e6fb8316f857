package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.EventsContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new PersonalEventsPresenter on every get, built on the view the provider gives at that moment.
 */
public final class PersonalEventsPresenterFactory implements Factory<PersonalEventsPresenter> {
    private final Provider<EventsContract.View2> viewProvider;

    public PersonalEventsPresenterFactory(Provider<EventsContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public PersonalEventsPresenter get() {
        return new PersonalEventsPresenter(viewProvider.get());
    }

    public static Factory<PersonalEventsPresenter> create(Provider<EventsContract.View2> viewProvider) {
        return new PersonalEventsPresenterFactory(viewProvider);
    }
}
