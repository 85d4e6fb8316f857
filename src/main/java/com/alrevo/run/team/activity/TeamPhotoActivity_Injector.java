/*
 * Implements Dagger's MembersInjector for TeamPhotoActivity. It holds a Provider of
 * TeamPhotoPresenter, and each injectMembers call assigns its get() result to the activity's
 * presenter field. create only calls the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.TeamPhotoPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TeamPhotoActivity_Injector implements MembersInjector<TeamPhotoActivity> {
    private static final boolean $assertionsOff;
    private final Provider<TeamPhotoPresenter> presenterProvider;

    static {
        $assertionsOff = true;
    }

    public TeamPhotoActivity_Injector(
            Provider<TeamPhotoPresenter> presenterProvider) {
        // Because $assertionsOff is true from the static block, this condition is false for any
        // argument, null included.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TeamPhotoActivity> create(
            Provider<TeamPhotoPresenter> presenterProvider) {
        return new TeamPhotoActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(TeamPhotoActivity instance) {
        // The null check on the target comes first, so the provider is never called for a null
        // target.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
