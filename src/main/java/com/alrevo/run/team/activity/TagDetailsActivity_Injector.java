/*
 * Implements Dagger's MembersInjector for TagDetailsActivity. It holds a Provider of
 * RolePresenter, and injectMembers sets the activity's presenter field from that provider's get().
 * create only calls the constructor.
 */
package com.alrevo.run.team.activity;

import com.alrevo.run.team.presenter.RolePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TagDetailsActivity_Injector implements MembersInjector<TagDetailsActivity> {
    private static final boolean $assertionsOff;
    private final Provider<RolePresenter> presenterProvider;

    static {
        $assertionsOff = true;
    }

    public TagDetailsActivity_Injector(
            Provider<RolePresenter> presenterProvider) {
        // Because the static block sets $assertionsOff to true, this condition is false for every
        // argument and a null provider passes through.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TagDetailsActivity> create(
            Provider<RolePresenter> presenterProvider) {
        return new TagDetailsActivity_Injector(presenterProvider);
    }

    @Override
    public void injectMembers(TagDetailsActivity instance) {
        // The instance is checked first, so a null target throws before any presenter is obtained.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
