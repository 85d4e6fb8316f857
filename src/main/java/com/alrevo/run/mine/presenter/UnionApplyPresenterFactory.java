package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.UnionApplyContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new UnionApplyPresenter on every get, built on the view the provider gives at that moment.
 */
public final class UnionApplyPresenterFactory implements Factory<UnionApplyPresenter> {
    private final Provider<UnionApplyContract.View2> viewProvider;

    public UnionApplyPresenterFactory(Provider<UnionApplyContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public UnionApplyPresenter get() {
        return new UnionApplyPresenter(viewProvider.get());
    }

    public static Factory<UnionApplyPresenter> create(Provider<UnionApplyContract.View2> viewProvider) {
        return new UnionApplyPresenterFactory(viewProvider);
    }
}
