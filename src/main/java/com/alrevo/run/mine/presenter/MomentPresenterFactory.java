package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.MomentDetailContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new MomentPresenter on every get, built on the view the provider gives at that moment.
 */
public final class MomentPresenterFactory implements Factory<MomentPresenter> {
    private final Provider<MomentDetailContract.View2> viewProvider;

    public MomentPresenterFactory(Provider<MomentDetailContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public MomentPresenter get() {
        return new MomentPresenter(viewProvider.get());
    }

    public static Factory<MomentPresenter> create(Provider<MomentDetailContract.View2> viewProvider) {
        return new MomentPresenterFactory(viewProvider);
    }
}
