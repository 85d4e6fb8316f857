package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.TeamMemberPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeamEditActivity_Injector implements MembersInjector<TeamEditActivity> {
    private static final boolean $assertionsOff;
    private final Provider<TeamMemberPresenter> teamEditPresenterProvider;

    static {
        // Always true, so the constructor keeps even a null provider; the failure shows up at the
        // first injectMembers call.
        $assertionsOff = true;
    }

    public TeamEditActivity_Injector(
            Provider<TeamMemberPresenter> teamEditPresenterProvider) {
        if (!$assertionsOff && teamEditPresenterProvider == null) {
            throw new AssertionError();
        }
        this.teamEditPresenterProvider = teamEditPresenterProvider;
    }

    public static MembersInjector<TeamEditActivity> create(
            Provider<TeamMemberPresenter> teamEditPresenterProvider) {
        return new TeamEditActivity_Injector(teamEditPresenterProvider);
    }

    @Override
    public void injectMembers(TeamEditActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // This fills the activity's presenter field from teamEditPresenterProvider, overwriting it
        // on every call.
        instance.teamEditPresenter = teamEditPresenterProvider.get();
    }
}
