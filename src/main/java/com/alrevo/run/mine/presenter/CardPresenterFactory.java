package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.CardInfoContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new CardPresenter on every get, built on the view the provider gives at that moment.
 */
public final class CardPresenterFactory implements Factory<CardPresenter> {
    private final Provider<CardInfoContract.View2> viewProvider;

    public CardPresenterFactory(Provider<CardInfoContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public CardPresenter get() {
        return new CardPresenter(viewProvider.get());
    }

    public static Factory<CardPresenter> create(Provider<CardInfoContract.View2> viewProvider) {
        return new CardPresenterFactory(viewProvider);
    }
}
