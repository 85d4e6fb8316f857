package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.MedalDisplayContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new MedalDetailPresenter on every get, built on the view the provider gives at that moment.
 */
public final class MedalDetailPresenterFactory implements Factory<MedalDetailPresenter> {
    private final Provider<MedalDisplayContract.View2> viewProvider;

    public MedalDetailPresenterFactory(Provider<MedalDisplayContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public MedalDetailPresenter get() {
        return new MedalDetailPresenter(viewProvider.get());
    }

    public static Factory<MedalDetailPresenter> create(Provider<MedalDisplayContract.View2> viewProvider) {
        return new MedalDetailPresenterFactory(viewProvider);
    }
}
