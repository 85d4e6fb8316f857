/*
 * Fills a MineDynamicDetailActivity's presenter field, asking the provider anew on every
 * injectMembers call.
 */
package com.alrevo.run.mine.activity;

import com.alrevo.run.mine.presenter.MomentPresenter;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the presenter of a MineDynamicDetailActivity from the provider.
 */
public final class MineDynamicDetailActivityInjector implements MembersInjector<MineDynamicDetailActivity> {
    private final Provider<MomentPresenter> presenterProvider;

    public MineDynamicDetailActivityInjector(Provider<MomentPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    /**
     * Same as the constructor; the provider is stored and first called only during injection.
     */
    public static MembersInjector<MineDynamicDetailActivity> create(Provider<MomentPresenter> presenterProvider) {
        return new MineDynamicDetailActivityInjector(presenterProvider);
    }

    @Override
    public void injectMembers(MineDynamicDetailActivity instance) {
        // Rejects a null target with NullPointerException before any MomentPresenter is requested.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call to get() is the provider's to answer, so instances are shared only if it
        // returns the same one.
        instance.presenter = presenterProvider.get();
    }
}
