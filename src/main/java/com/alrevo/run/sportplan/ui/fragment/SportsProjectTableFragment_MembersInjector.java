/*
 * Implements Dagger's MembersInjector for SportsProjectTableFragment. It keeps one Provider of
 * TablePresenterImpl, and on each injectMembers call it writes provider.get() into the fragment's
 * mPresenter field. create is a static factory that only calls the constructor.
 */
package com.alrevo.run.sportplan.ui.fragment;

import com.alrevo.run.sportplan.presenter.TablePresenterImpl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SportsProjectTableFragment_MembersInjector implements MembersInjector<SportsProjectTableFragment> {
    private static final boolean $assertionsOff;
    private final Provider<TablePresenterImpl> presenterProvider;

    static {
        $assertionsOff = true;
    }

    public SportsProjectTableFragment_MembersInjector(
            Provider<TablePresenterImpl> presenterProvider) {
        // This check runs only when $assertionsOff is false, and the static block sets it to true,
        // so a null provider is stored as given.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<SportsProjectTableFragment> create(
            Provider<TablePresenterImpl> presenterProvider) {
        return new SportsProjectTableFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(SportsProjectTableFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mPresenter = presenterProvider.get();
    }
}
