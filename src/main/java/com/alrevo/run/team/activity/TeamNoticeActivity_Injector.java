/*
 * Implements Dagger's MembersInjector for TeamNoticeActivity. It keeps a Provider of
 * TeamNoticePresenter, and injectMembers sets the activity's presenter field from that provider's
 * get(). create only forwards to the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.TeamNoticePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeamNoticeActivity_Injector implements MembersInjector<TeamNoticeActivity> {
    private static final boolean $assertionsOff;
    private final Provider<TeamNoticePresenter> presenterProvider;

    static {
        $assertionsOff = true;
    }

    public TeamNoticeActivity_Injector(
            Provider<TeamNoticePresenter> presenterProvider) {
        // The static block has set $assertionsOff to true, so this branch is skipped whatever is
        // passed.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TeamNoticeActivity> create(
            Provider<TeamNoticePresenter> presenterProvider) {
        return new TeamNoticeActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(TeamNoticeActivity instance) {
        // A null instance is rejected here, before any presenter is obtained from the provider.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
