package com.alrevo.run.team.presenter;

import com.alrevo.run.team.contract.TeamStatusContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new TeamSettingPresenter on every get, built on the view the provider gives at that moment.
 */
public final class TeamSettingPresenterFactory implements Factory<TeamSettingPresenter> {
    private final Provider<TeamStatusContract.View> viewProvider;

    public TeamSettingPresenterFactory(Provider<TeamStatusContract.View> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public TeamSettingPresenter get() {
        return new TeamSettingPresenter((TeamStatusContract.View2) viewProvider.get());
    }

    public static Factory<TeamSettingPresenter> create(Provider<TeamStatusContract.View> viewProvider) {
        return new TeamSettingPresenterFactory(viewProvider);
    }
}
