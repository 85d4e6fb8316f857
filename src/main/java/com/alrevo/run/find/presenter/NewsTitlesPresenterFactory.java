package com.alrevo.run.find.presenter;

import com.alrevo.run.find.contract.NewsTitleContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new NewsTitlesPresenter on every get, built on the view the provider gives at that moment.
 */
public final class NewsTitlesPresenterFactory implements Factory<NewsTitlesPresenter> {
    private final Provider<NewsTitleContract.NewsTitleView> viewProvider;

    public NewsTitlesPresenterFactory(Provider<NewsTitleContract.NewsTitleView> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public NewsTitlesPresenter get() {
        return new NewsTitlesPresenter(viewProvider.get());
    }

    public static Factory<NewsTitlesPresenter> create(Provider<NewsTitleContract.NewsTitleView> viewProvider) {
        return new NewsTitlesPresenterFactory(viewProvider);
    }
}
