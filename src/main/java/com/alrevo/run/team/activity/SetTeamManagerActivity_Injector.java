/*
 * Implements Dagger's MembersInjector for SetTeamManagerActivity. A Provider of
 * TeamManagerPresenter is stored at construction and read on each injectMembers call, which writes
 * the result into the activity's presenter field. create is a plain factory over the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.TeamManagerPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SetTeamManagerActivity_Injector implements MembersInjector<SetTeamManagerActivity> {
    private static final boolean $assertionsOff;
    private final Provider<TeamManagerPresenter> presenterProvider;

    static {
        $assertionsOff = true;
    }

    public SetTeamManagerActivity_Injector(
            Provider<TeamManagerPresenter> presenterProvider) {
        // The static block has already set $assertionsOff to true, so this test is false whatever
        // is passed and the provider is stored unchanged.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<SetTeamManagerActivity> create(
            Provider<TeamManagerPresenter> presenterProvider) {
        return new SetTeamManagerActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(SetTeamManagerActivity instance) {
        // A null target throws NullPointerException before the provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
