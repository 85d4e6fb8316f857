/*
 * Implements Dagger's MembersInjector for TeamEventPersonnelActivity. It keeps a Provider of
 * EventPersonnelPresenter, and each injectMembers call sets the activity's presenter field to that
 * provider's get() result. create is a static factory over the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.EventPersonnelPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeamEventPersonnelActivity_Injector implements MembersInjector<TeamEventPersonnelActivity> {
    private static final boolean $assertionsOff;
    private final Provider<EventPersonnelPresenter> presenterProvider;

    static {
        $assertionsOff = true;
    }

    public TeamEventPersonnelActivity_Injector(
            Provider<EventPersonnelPresenter> presenterProvider) {
        // Since the static block sets $assertionsOff to true, this condition never holds and a
        // null provider is stored as passed.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TeamEventPersonnelActivity> create(
            Provider<EventPersonnelPresenter> presenterProvider) {
        return new TeamEventPersonnelActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(TeamEventPersonnelActivity instance) {
        // The target is checked first, so a null instance throws before any presenter is
        // requested.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
