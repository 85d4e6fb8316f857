/*
 * Fills a MineClothMessageActivity's presenter field, asking the provider once per injectMembers
 * call.
 */
package com.alrevo.run.mine.activity;

import com.alrevo.run.mine.presenter.ApplyPresenter;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the mPresenter of a MineClothMessageActivity from the provider.
 */
public final class MineClothMessageActivityInjector implements MembersInjector<MineClothMessageActivity> {
    private final Provider<ApplyPresenter> presenterProvider;

    public MineClothMessageActivityInjector(Provider<ApplyPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    /**
     * Equivalent to calling the constructor; nothing is checked or fetched until an activity is
     * injected.
     */
    public static MembersInjector<MineClothMessageActivity> create(Provider<ApplyPresenter> presenterProvider) {
        return new MineClothMessageActivityInjector(presenterProvider);
    }

    @Override
    public void injectMembers(MineClothMessageActivity instance) {
        // A null target throws NullPointerException before the provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Sharing of ApplyPresenter instances between activities is decided by the provider's
        // get(), not here.
        instance.mPresenter = presenterProvider.get();
    }
}
