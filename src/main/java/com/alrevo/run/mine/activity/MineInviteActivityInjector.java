/*
 * Fills a MineInviteActivity's presenter field with the provider's answer at each injectMembers
 * call.
 */
package com.alrevo.run.mine.activity;

import com.alrevo.run.mine.presenter.InvitePresenter;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the mPresenter of a MineInviteActivity from the provider.
 */
public final class MineInviteActivityInjector implements MembersInjector<MineInviteActivity> {
    private final Provider<InvitePresenter> presenterProvider;

    public MineInviteActivityInjector(Provider<InvitePresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    /**
     * Equivalent to the constructor; nothing is fetched until an activity is injected.
     */
    public static MembersInjector<MineInviteActivity> create(Provider<InvitePresenter> presenterProvider) {
        return new MineInviteActivityInjector(presenterProvider);
    }

    @Override
    public void injectMembers(MineInviteActivity instance) {
        // A null target throws first, so the provider is never asked for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider alone decides whether successive activities receive the same
        // InvitePresenter.
        instance.mPresenter = presenterProvider.get();
    }
}
