package com.alrevo.run.sportplan.ui.fragment;

import com.alrevo.run.sportplan.presenter.SportsPlanPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SportsPlanFragmentInjector implements MembersInjector<SportsPlanFragment> {
    private static final boolean $assertionsOff;
    private final Provider<SportsPlanPresenter> presenterProvider;

    static {
        // Always true, so the constructor's null check never runs. A null provider is kept and
        // fails only when injectMembers calls get.
        $assertionsOff = true;
    }

    public SportsPlanFragmentInjector(
            Provider<SportsPlanPresenter> presenterProvider) {
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<SportsPlanFragment> create(
            Provider<SportsPlanPresenter> presenterProvider) {
        return new SportsPlanFragmentInjector(presenterProvider);
    }

    @Override
    public void injectMembers(SportsPlanFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Every call overwrites presenter with whatever the provider returns.
        instance.presenter = presenterProvider.get();
    }
}
