package com.alrevo.run.team.presenter;

import com.alrevo.run.team.contract.TeamMemberListContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new TeamMemberPresenter2 on every get, built on the view the provider gives at that moment.
 */
public final class TeamMemberListPresenterFactory implements Factory<TeamMemberPresenter2> {
    private final Provider<TeamMemberListContract.View> viewProvider;

    public TeamMemberListPresenterFactory(Provider<TeamMemberListContract.View> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public TeamMemberPresenter2 get() {
        return new TeamMemberPresenter2((TeamMemberListContract.View2) viewProvider.get());
    }

    public static Factory<TeamMemberPresenter2> create(Provider<TeamMemberListContract.View> viewProvider) {
        return new TeamMemberListPresenterFactory(viewProvider);
    }
}
