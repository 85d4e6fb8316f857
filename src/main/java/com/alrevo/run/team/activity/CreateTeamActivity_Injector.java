/*
 * Implements Dagger's MembersInjector for CreateTeamActivity. It holds a Provider of
 * TeamCreatePresenter, and injectMembers assigns the result of its get() to the activity's
 * presenter field. create only wraps the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.TeamCreatePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateTeamActivity_Injector implements MembersInjector<CreateTeamActivity> {
    private static final boolean $assertionsOff;
    private final Provider<TeamCreatePresenter> presenterProvider;

    static {
        $assertionsOff = true;
    }

    public CreateTeamActivity_Injector(
            Provider<TeamCreatePresenter> presenterProvider) {
        // The static block sets $assertionsOff to true, so this condition is false for any
        // argument, null included.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CreateTeamActivity> create(
            Provider<TeamCreatePresenter> presenterProvider) {
        return new CreateTeamActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(CreateTeamActivity instance) {
        // A null instance throws here, before the provider is asked for a presenter.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
