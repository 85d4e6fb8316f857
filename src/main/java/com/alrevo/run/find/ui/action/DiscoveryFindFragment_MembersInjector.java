/*
 * Dagger members injector for DiscoveryFindFragment that sets the fragment's presenter to a
 * DiscoveryPresenter taken from the provider. create wraps the provider, and injectMembers rejects
 * a null fragment before assigning anything.
 */
package com.alrevo.run.find.ui.action;

public final class DiscoveryFindFragment_MembersInjector implements dagger.MembersInjector<DiscoveryFindFragment> {
    private static final boolean $assertionsOff;

    static {
        // Always true, so the AssertionError branch in the constructor is never taken; a null
        // provider fails only when get is called.
        $assertionsOff = true;
    }

    private final javax.inject.Provider<com.alrevo.run.find.presenter.DiscoveryPresenter> presenterProvider;

    public DiscoveryFindFragment_MembersInjector(javax.inject.Provider<com.alrevo.run.find.presenter.DiscoveryPresenter> presenterProvider) {
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static dagger.MembersInjector<DiscoveryFindFragment> create(javax.inject.Provider<com.alrevo.run.find.presenter.DiscoveryPresenter> presenterProvider) {
        return new DiscoveryFindFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(DiscoveryFindFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Field injection happens only when injectMembers is called; until then presenter keeps
        // whatever value the fragment gave it.
        instance.presenter = presenterProvider.get();
    }
}
