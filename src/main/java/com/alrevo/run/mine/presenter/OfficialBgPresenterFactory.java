package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.StringListContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new OfficialBgPresenter on every get, built on the view the provider gives at that moment.
 */
public final class OfficialBgPresenterFactory implements Factory<OfficialBgPresenter> {
    private final Provider<StringListContract.View2> viewProvider;

    public OfficialBgPresenterFactory(Provider<StringListContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public OfficialBgPresenter get() {
        return new OfficialBgPresenter(viewProvider.get());
    }

    public static Factory<OfficialBgPresenter> create(Provider<StringListContract.View2> viewProvider) {
        return new OfficialBgPresenterFactory(viewProvider);
    }
}
