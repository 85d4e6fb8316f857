/*
 * Dagger members injector that fills FocusFragment's presenter field with a FriendsPresenter from
 * the given Provider. create wraps the provider, and injectMembers throws NullPointerException for
 * a null fragment.
 */
package com.alrevo.run.find.ui.action;

public final class FocusFragment_MembersInjector implements dagger.MembersInjector<FocusFragment> {
    private static final boolean $assertionsOff;

    static {
        // Always true, so a null provider is not caught in the constructor and fails instead when
        // injectMembers calls get.
        $assertionsOff = true;
    }

    private final javax.inject.Provider<com.alrevo.run.find.presenter.FriendsPresenter> presenterProvider;

    public FocusFragment_MembersInjector(javax.inject.Provider<com.alrevo.run.find.presenter.FriendsPresenter> presenterProvider) {
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static dagger.MembersInjector<FocusFragment> create(javax.inject.Provider<com.alrevo.run.find.presenter.FriendsPresenter> presenterProvider) {
        return new FocusFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(FocusFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked again on every injection; whether the instance is reused depends
        // on its scope.
        instance.presenter = presenterProvider.get();
    }
}
