/*
 * Implements Dagger's MembersInjector for TeamPhotoDetailActivity. It stores a Provider of
 * TeamSettingPresenter, and injectMembers writes the provider's get() result into the activity's
 * detailPresenter field. create is a plain factory for the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.TeamSettingPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeamPhotoDetailActivity_Injector implements MembersInjector<TeamPhotoDetailActivity> {
    private static final boolean $assertionsOff;
    private final Provider<TeamSettingPresenter> presenterProvider;

    static {
        $assertionsOff = true;
    }

    public TeamPhotoDetailActivity_Injector(
            Provider<TeamSettingPresenter> presenterProvider) {
        // $assertionsOff is set to true in the static block, so this test never throws and a null
        // provider is kept as passed.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TeamPhotoDetailActivity> create(
            Provider<TeamSettingPresenter> presenterProvider) {
        return new TeamPhotoDetailActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(TeamPhotoDetailActivity instance) {
        // A null target throws here, before provider.get() is reached.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.detailPresenter = presenterProvider.get();
    }
}
