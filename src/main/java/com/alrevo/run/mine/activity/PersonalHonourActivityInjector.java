/*
 * Fills the presenter field of a PersonalHonourActivity with whatever the MedalsPresenter provider
 * returns, making one get call on each injectMembers call.
 */
package com.alrevo.run.mine.activity;

import com.alrevo.run.mine.presenter.MedalsPresenter;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the presenter of a PersonalHonourActivity from the provider.
 */
public final class PersonalHonourActivityInjector implements MembersInjector<PersonalHonourActivity> {
    private final Provider<MedalsPresenter> presenterProvider;

    public PersonalHonourActivityInjector(Provider<MedalsPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<PersonalHonourActivity> create(Provider<MedalsPresenter> presenterProvider) {
        return new PersonalHonourActivityInjector(presenterProvider);
    }

    @Override
    public void injectMembers(PersonalHonourActivity instance) {
        // A null activity fails here with a clear message, before the provider is ever asked for a
        // presenter.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Whether two activities end up sharing one presenter depends only on the provider passed
        // to create.
        instance.presenter = presenterProvider.get();
    }
}
