package com.alrevo.run.team.presenter;

import com.alrevo.run.team.contract.TeamNoticeContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new TeamNoticePresenter on every get, built on the view the provider gives at that moment.
 */
public final class TeamNoticePresenterFactory implements Factory<TeamNoticePresenter> {
    private final Provider<TeamNoticeContract.View> viewProvider;

    public TeamNoticePresenterFactory(Provider<TeamNoticeContract.View> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public TeamNoticePresenter get() {
        return new TeamNoticePresenter((TeamNoticeContract.View2) viewProvider.get());
    }

    public static Factory<TeamNoticePresenter> create(Provider<TeamNoticeContract.View> viewProvider) {
        return new TeamNoticePresenterFactory(viewProvider);
    }
}
