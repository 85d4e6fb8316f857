package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.OfficialEventsContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new UserDynamicPresenter on every get, built on the view the provider gives at that moment.
 */
public final class UserDynamicPresenterFactory implements Factory<UserDynamicPresenter> {
    private final Provider<OfficialEventsContract.View2> viewProvider;

    public UserDynamicPresenterFactory(Provider<OfficialEventsContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public UserDynamicPresenter get() {
        return new UserDynamicPresenter(viewProvider.get());
    }

    public static Factory<UserDynamicPresenter> create(Provider<OfficialEventsContract.View2> viewProvider) {
        return new UserDynamicPresenterFactory(viewProvider);
    }
}
