/*
 * Dagger members injector that fills ActionFragment's presenter field from a Provider of
 * DiscoveryActionPresenter. create only wraps the provider. injectMembers throws
 * NullPointerException for a null fragment and otherwise assigns the provider's result.
 */
package com.alrevo.run.find.ui.action;

public final class ActionFragment_MembersInjector implements dagger.MembersInjector<ActionFragment> {
    private static final boolean $assertionsOff;

    static {
        // Set to true, so the constructor's null check on the provider never runs; a null provider
        // fails only when injectMembers calls get.
        $assertionsOff = true;
    }

    private final javax.inject.Provider<com.alrevo.run.find.presenter.DiscoveryActionPresenter> presenterProvider;

    public ActionFragment_MembersInjector(javax.inject.Provider<com.alrevo.run.find.presenter.DiscoveryActionPresenter> presenterProvider) {
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static dagger.MembersInjector<ActionFragment> create(javax.inject.Provider<com.alrevo.run.find.presenter.DiscoveryActionPresenter> presenterProvider) {
        return new ActionFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(ActionFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called on every injection; whether it returns the same presenter each time
        // depends on the provider.
        instance.presenter = presenterProvider.get();
    }
}
