/*
 * Fills an OfficialBgActivity's presenter field, calling the held provider once per injectMembers
 * call.
 */
package com.alrevo.run.mine.activity;

import com.alrevo.run.mine.presenter.OfficialBgPresenter;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the presenter of a OfficialBgActivity from the provider.
 */
public final class OfficialBgActivityInjector implements MembersInjector<OfficialBgActivity> {
    private final Provider<OfficialBgPresenter> presenterProvider;

    public OfficialBgActivityInjector(Provider<OfficialBgPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    /**
     * Builds the same injector as the constructor; the provider is kept but not used until
     * injection.
     */
    public static MembersInjector<OfficialBgActivity> create(Provider<OfficialBgPresenter> presenterProvider) {
        return new OfficialBgActivityInjector(presenterProvider);
    }

    @Override
    public void injectMembers(OfficialBgActivity instance) {
        // Fails fast on a null target, before any OfficialBgPresenter is requested.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() runs again on each injection, so sharing of presenters is up to the provider.
        instance.presenter = presenterProvider.get();
    }
}
