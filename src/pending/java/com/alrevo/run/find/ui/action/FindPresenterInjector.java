package com.alrevo.run.find.ui.action;

/**
 * Sets a CountryRankFragment's presenter from the provider given at construction. One injector can
 * serve any number of fragments.
 */
public final class FindPresenterInjector implements c.a_2<CountryRankFragment> {
    private static final boolean $assertionsOff;

    static {
        $assertionsOff = true;
    }

    private final javax.a.a_2<com.alrevo.run.find.presenter.CountryRankPresenter> presenterProvider;

    public FindPresenterInjector(javax.a.a_2<com.alrevo.run.find.presenter.CountryRankPresenter> presenterProvider) {
        // $assertionsOff is always true, so this check is skipped and a null provider is stored
        // without error.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static c.a_2<CountryRankFragment> create(javax.a.a_2<com.alrevo.run.find.presenter.CountryRankPresenter> presenterProvider) {
        return new FindPresenterInjector(presenterProvider);
    }

    @Override
    public void a(CountryRankFragment instance) {
        // A null fragment always throws, whatever the assertion flag says.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.b();
    }
}
