/*
 * Implements Dagger's MembersInjector for SelectManagerActivity. It keeps a Provider of
 * TeamAdminPresenter, and injectMembers assigns its get() result to the activity's presenter
 * field. create only forwards to the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.TeamAdminPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectManagerActivity_Injector implements MembersInjector<SelectManagerActivity> {
    private static final boolean $assertionsOff;
    private final Provider<TeamAdminPresenter> presenterProvider;

    public SelectManagerActivity_Injector(
            Provider<TeamAdminPresenter> presenterProvider) {
        // $assertionsOff is set to true by the static block at the end of the class, which still
        // runs at class initialization, before any instance exists, so this branch is skipped for
        // any argument.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<SelectManagerActivity> create(
            Provider<TeamAdminPresenter> presenterProvider) {
        return new SelectManagerActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(SelectManagerActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }

    static {
        $assertionsOff = true;
    }
}
