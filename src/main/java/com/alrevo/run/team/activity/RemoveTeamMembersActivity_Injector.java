/*
 * Implements Dagger's MembersInjector for RemoveTeamMembersActivity. The constructor stores a
 * Provider of TeamMemberPresenter3, and each injectMembers call puts that provider's get() result
 * into the activity's presenter field. create is a static shortcut to the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.TeamMemberPresenter3;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RemoveTeamMembersActivity_Injector implements MembersInjector<RemoveTeamMembersActivity> {
    private static final boolean $assertionsOff;
    private final Provider<TeamMemberPresenter3> presenterProvider;

    static {
        $assertionsOff = true;
    }

    public RemoveTeamMembersActivity_Injector(
            Provider<TeamMemberPresenter3> presenterProvider) {
        // $assertionsOff is set to true in the static block, so the AssertionError branch is not
        // taken and a null provider is kept as passed.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<RemoveTeamMembersActivity> create(
            Provider<TeamMemberPresenter3> presenterProvider) {
        return new RemoveTeamMembersActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(RemoveTeamMembersActivity instance) {
        // The instance is checked before the provider is used, so a null target fails with this
        // message.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
