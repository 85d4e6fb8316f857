/*
 * Fills a PersonalEventsCardActivity's presenter field from the held provider, asking it once each
 * time injectMembers runs.
 */
package com.alrevo.run.mine.activity;

import com.alrevo.run.mine.presenter.PersonalEventsCardPresenter;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the presenter of a PersonalEventsCardActivity from the provider.
 */
public final class PersonalEventsCardActivityInjector implements MembersInjector<PersonalEventsCardActivity> {
    private final Provider<PersonalEventsCardPresenter> presenterProvider;

    public PersonalEventsCardActivityInjector(Provider<PersonalEventsCardPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    /**
     * Equivalent to the constructor; the provider is only stored, and first called when an
     * activity is injected.
     */
    public static MembersInjector<PersonalEventsCardActivity> create(Provider<PersonalEventsCardPresenter> presenterProvider) {
        return new PersonalEventsCardActivityInjector(presenterProvider);
    }

    @Override
    public void injectMembers(PersonalEventsCardActivity instance) {
        // A null target throws NullPointerException here, before the provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Whether activities share one PersonalEventsCardPresenter depends only on what the
        // provider's get() returns.
        instance.presenter = presenterProvider.get();
    }
}
