/*
 * Implements Dagger's MembersInjector for TeamDetailsActivity. A Provider of TeamDetailsPresenter
 * is kept from construction, and injectMembers assigns its get() result to the activity's
 * mPresenter field. create only wraps the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.TeamDetailsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeamDetailsActivity_Injector implements MembersInjector<TeamDetailsActivity> {
    private static final boolean $assertionsOff;
    private final Provider<TeamDetailsPresenter> presenterProvider;

    static {
        $assertionsOff = true;
    }

    public TeamDetailsActivity_Injector(
            Provider<TeamDetailsPresenter> presenterProvider) {
        // The static block makes $assertionsOff true, so this test is false for any argument, null
        // included.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TeamDetailsActivity> create(
            Provider<TeamDetailsPresenter> presenterProvider) {
        return new TeamDetailsActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(TeamDetailsActivity instance) {
        // The null check on the target comes before provider.get(), so a null target throws
        // without asking for a presenter.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mPresenter = presenterProvider.get();
    }
}
