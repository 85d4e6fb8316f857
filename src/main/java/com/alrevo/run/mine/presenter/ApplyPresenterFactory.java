package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.SaveApplyContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new ApplyPresenter on every get, built on the view the provider gives at that moment.
 */
public final class ApplyPresenterFactory implements Factory<ApplyPresenter> {
    private final Provider<SaveApplyContract.View2> viewProvider;

    public ApplyPresenterFactory(Provider<SaveApplyContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public ApplyPresenter get() {
        return new ApplyPresenter(viewProvider.get());
    }

    public static Factory<ApplyPresenter> create(Provider<SaveApplyContract.View2> viewProvider) {
        return new ApplyPresenterFactory(viewProvider);
    }
}
