package com.alrevo.run.find.ui.action;

import com.alrevo.run.find.presenter.NewsPresenter;

/**
 * Sets a NewsFragment's presenter from the stored provider. One injector can serve any number of
 * fragments.
 */
public final class FindMessageInjector implements c.a_2<NewsFragment> {
    private static final boolean $assertionsOff;

    static {
        $assertionsOff = true;
    }

    private final javax.a.a_2<NewsPresenter> presenterProvider;

    public FindMessageInjector(javax.a.a_2<NewsPresenter> presenterProvider) {
        // $assertionsOff is always true, so this check is skipped and a null provider is stored
        // without error.
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static c.a_2<NewsFragment> create(javax.a.a_2<NewsPresenter> presenterProvider) {
        return new FindMessageInjector(presenterProvider);
    }

    @Override
    public void a(NewsFragment instance) {
        // A null fragment always throws, whatever the assertion flag says.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.b();
    }
}
