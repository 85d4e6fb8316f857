/*
 * Dagger members injector for CountryRankFragment that assigns a CountryRankPresenter, taken from
 * the given Provider, to the fragment's presenter field. create only wraps the provider. A null
 * fragment passed to injectMembers throws NullPointerException.
 */
package com.alrevo.run.find.ui.action;

public final class CountryRankFragment_MembersInjector implements dagger.MembersInjector<CountryRankFragment> {
    private static final boolean $assertionsOff;

    static {
        // Always true, so the provider null check in the constructor is skipped and a null
        // provider fails later, inside injectMembers.
        $assertionsOff = true;
    }

    private final javax.inject.Provider<com.alrevo.run.find.presenter.CountryRankPresenter> presenterProvider;

    public CountryRankFragment_MembersInjector(javax.inject.Provider<com.alrevo.run.find.presenter.CountryRankPresenter> presenterProvider) {
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static dagger.MembersInjector<CountryRankFragment> create(javax.inject.Provider<com.alrevo.run.find.presenter.CountryRankPresenter> presenterProvider) {
        return new CountryRankFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CountryRankFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks the provider again; whether the presenter instance is shared depends on
        // the provider.
        instance.presenter = presenterProvider.get();
    }
}
