/*
 * Implements Dagger's MembersInjector for TeamInfoActivity. It stores a Provider of
 * TeamDetailPresenter, and injectMembers assigns the provider's get() result to the activity's
 * presenter field. create only calls the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.TeamDetailPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeamInfoActivity_Injector implements MembersInjector<TeamInfoActivity> {
    private static final boolean $assertionsOff;
    private final Provider<TeamDetailPresenter> presenterProvider;

    static {
        $assertionsOff = true;
    }

    public TeamInfoActivity_Injector(
            Provider<TeamDetailPresenter> presenterProvider) {
        // $assertionsOff is set to true by the static block, so the AssertionError branch is not
        // taken for any argument.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TeamInfoActivity> create(
            Provider<TeamDetailPresenter> presenterProvider) {
        return new TeamInfoActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(TeamInfoActivity instance) {
        // A null target throws here, before provider.get() runs.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
