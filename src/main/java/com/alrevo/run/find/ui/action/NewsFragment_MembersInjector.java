/*
 * Dagger members injector for NewsFragment that assigns a NewsPresenter from the given Provider to
 * the fragment's presenter field. create wraps the provider, and injectMembers throws
 * NullPointerException for a null fragment.
 */
package com.alrevo.run.find.ui.action;

import com.alrevo.run.find.presenter.NewsPresenter;

public final class NewsFragment_MembersInjector implements dagger.MembersInjector<NewsFragment> {
    private static final boolean $assertionsOff;

    static {
        // Always true, so a null provider is not rejected here and surfaces only when
        // injectMembers calls get.
        $assertionsOff = true;
    }

    private final javax.inject.Provider<NewsPresenter> presenterProvider;

    public NewsFragment_MembersInjector(javax.inject.Provider<NewsPresenter> presenterProvider) {
        if (!$assertionsOff && presenterProvider == null) {
            throw new AssertionError();
        }
        this.presenterProvider = presenterProvider;
    }

    public static dagger.MembersInjector<NewsFragment> create(javax.inject.Provider<NewsPresenter> presenterProvider) {
        return new NewsFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(NewsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }
}
