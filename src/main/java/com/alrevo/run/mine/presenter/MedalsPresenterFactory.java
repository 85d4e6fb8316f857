package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.MedalsContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new MedalsPresenter on every get, built on the view the provider gives at that moment.
 */
public final class MedalsPresenterFactory implements Factory<MedalsPresenter> {
    private final Provider<MedalsContract.View2> viewProvider;

    public MedalsPresenterFactory(Provider<MedalsContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public MedalsPresenter get() {
        return new MedalsPresenter(viewProvider.get());
    }

    public static Factory<MedalsPresenter> create(Provider<MedalsContract.View2> viewProvider) {
        return new MedalsPresenterFactory(viewProvider);
    }
}
