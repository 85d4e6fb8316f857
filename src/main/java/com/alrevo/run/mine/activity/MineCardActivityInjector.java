/*
 * Fills a MineCardActivity's presenter field, asking the provider anew on each injectMembers call.
 */
package com.alrevo.run.mine.activity;

import com.alrevo.run.mine.presenter.CardPresenter;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the mPresenter of a MineCardActivity from the provider.
 */
public final class MineCardActivityInjector implements MembersInjector<MineCardActivity> {
    private final Provider<CardPresenter> presenterProvider;

    public MineCardActivityInjector(Provider<CardPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<MineCardActivity> create(Provider<CardPresenter> presenterProvider) {
        return new MineCardActivityInjector(presenterProvider);
    }

    @Override
    public void injectMembers(MineCardActivity instance) {
        // A null target throws before the provider is asked, so no presenter is made for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Whether activities share one CardPresenter depends only on what the provider returns
        // from get().
        instance.mPresenter = presenterProvider.get();
    }
}
