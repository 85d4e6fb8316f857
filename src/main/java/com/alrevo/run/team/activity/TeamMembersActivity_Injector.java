/*
 * Implements Dagger's MembersInjector for TeamMembersActivity. A Provider of TeamMemberPresenter2
 * is held from construction, and injectMembers writes its get() result into the activity's
 * presenter field. create is a static shortcut to the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.TeamMemberPresenter2;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeamMembersActivity_Injector implements MembersInjector<TeamMembersActivity> {
    private static final boolean $assertionsOff;
    private final Provider<TeamMemberPresenter2> presenterProvider;

    static {
        $assertionsOff = true;
    }

    public TeamMembersActivity_Injector(
            Provider<TeamMemberPresenter2> presenterProvider) {
        // With $assertionsOff true from the static block, this test is false for every argument,
        // so null is stored as given.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TeamMembersActivity> create(
            Provider<TeamMemberPresenter2> presenterProvider) {
        return new TeamMembersActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(TeamMembersActivity instance) {
        // The target is checked before the provider is used, so a null target fails with this
        // message.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
