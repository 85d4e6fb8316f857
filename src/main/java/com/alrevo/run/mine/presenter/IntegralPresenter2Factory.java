package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.IntegralListContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new IntegralPresenter2 on every get, built on the view the provider gives at that moment.
 */
public final class IntegralPresenter2Factory implements Factory<IntegralPresenter2> {
    private final Provider<IntegralListContract.View2> viewProvider;

    public IntegralPresenter2Factory(Provider<IntegralListContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public IntegralPresenter2 get() {
        return new IntegralPresenter2(viewProvider.get());
    }

    public static Factory<IntegralPresenter2> create(Provider<IntegralListContract.View2> viewProvider) {
        return new IntegralPresenter2Factory(viewProvider);
    }
}
