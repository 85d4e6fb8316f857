package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.InviteContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new InvitePresenter on every get, built on the view the provider gives at that moment.
 */
public final class InvitePresenterFactory implements Factory<InvitePresenter> {
    private final Provider<InviteContract.View2> viewProvider;

    public InvitePresenterFactory(Provider<InviteContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public InvitePresenter get() {
        return new InvitePresenter(viewProvider.get());
    }

    public static Factory<InvitePresenter> create(Provider<InviteContract.View2> viewProvider) {
        return new InvitePresenterFactory(viewProvider);
    }
}
