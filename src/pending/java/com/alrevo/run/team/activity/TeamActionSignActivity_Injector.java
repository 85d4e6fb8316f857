package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.SignUpPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeamActionSignActivity_Injector implements MembersInjector<TeamActionSignActivity> {
    private static final boolean $assertionsOff;
    private final Provider<SignUpPresenter> presenterProvider;

    static {
        // Always true, so the constructor never rejects a null provider; it fails only when
        // injectMembers runs.
        $assertionsOff = true;
    }

    public TeamActionSignActivity_Injector(
            Provider<SignUpPresenter> presenterProvider) {
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TeamActionSignActivity> create(
            Provider<SignUpPresenter> presenterProvider) {
        return new TeamActionSignActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(TeamActionSignActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call overwrites presenter with what the SignUpPresenter provider returns.
        instance.mPresenter = presenterProvider.get();
    }
}
