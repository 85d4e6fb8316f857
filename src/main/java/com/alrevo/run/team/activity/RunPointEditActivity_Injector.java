/*
 * Implements Dagger's MembersInjector for RunPointEditActivity. It fills the activity's presenter
 * field from a stored Provider of TeamPointPresenter when injectMembers is called. create just
 * calls the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.TeamPointPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RunPointEditActivity_Injector implements MembersInjector<RunPointEditActivity> {
    private static final boolean $assertionsOff;
    static {
        $assertionsOff = true;
    }
    private final Provider<TeamPointPresenter> presenterProvider;

    public RunPointEditActivity_Injector(Provider<TeamPointPresenter> presenterProvider) {
        // With $assertionsOff true, this test never throws, so the else branch always stores the
        // provider, null or not.
        if(!$assertionsOff&&presenterProvider==null) {
            throw new AssertionError();
        } else {
            this.presenterProvider = presenterProvider;
        }
    }
    public static MembersInjector<RunPointEditActivity> create(Provider<TeamPointPresenter> presenterProvider) {
        return new RunPointEditActivity_Injector(presenterProvider);
    }
    @Override
    public void injectMembers(RunPointEditActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
