/*
 * Fills a MineDynamicActivity's presenter field from the held provider each time injectMembers
 * runs.
 */
package com.alrevo.run.mine.activity;

import com.alrevo.run.mine.presenter.UserDynamicPresenter;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the presenter of a MineDynamicActivity from the provider.
 */
public final class MineDynamicActivityInjector implements MembersInjector<MineDynamicActivity> {
    private final Provider<UserDynamicPresenter> presenterProvider;

    public MineDynamicActivityInjector(Provider<UserDynamicPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    /**
     * Builds the same injector as the constructor; the provider is kept unused until injection.
     */
    public static MembersInjector<MineDynamicActivity> create(Provider<UserDynamicPresenter> presenterProvider) {
        return new MineDynamicActivityInjector(presenterProvider);
    }

    @Override
    public void injectMembers(MineDynamicActivity instance) {
        // A null target fails here, so no UserDynamicPresenter is requested for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() runs on every injection; whether two activities get one presenter depends on the
        // provider.
        instance.presenter = presenterProvider.get();
    }
}
