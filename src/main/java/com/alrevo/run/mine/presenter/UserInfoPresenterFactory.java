package com.alrevo.run.mine.presenter;

import com.alrevo.run.mine.contract.UnionInfoContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new UserInfoPresenter on every get, built on the view the provider gives at that moment.
 */
public final class UserInfoPresenterFactory implements Factory<UserInfoPresenter> {
    private final Provider<UnionInfoContract.View2> viewProvider;

    public UserInfoPresenterFactory(Provider<UnionInfoContract.View2> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public UserInfoPresenter get() {
        return new UserInfoPresenter(viewProvider.get());
    }

    public static Factory<UserInfoPresenter> create(Provider<UnionInfoContract.View2> viewProvider) {
        return new UserInfoPresenterFactory(viewProvider);
    }
}
