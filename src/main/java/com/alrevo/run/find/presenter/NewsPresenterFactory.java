package com.alrevo.run.find.presenter;

import com.alrevo.run.find.contract.NewsContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new NewsPresenter on every get, built on the view the provider gives at that moment.
 */
public final class NewsPresenterFactory implements Factory<NewsPresenter> {
    private final Provider<NewsContract.NewsView> viewProvider;

    public NewsPresenterFactory(Provider<NewsContract.NewsView> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public NewsPresenter get() {
        return new NewsPresenter(viewProvider.get());
    }

    public static Factory<NewsPresenter> create(Provider<NewsContract.NewsView> viewProvider) {
        return new NewsPresenterFactory(viewProvider);
    }
}
