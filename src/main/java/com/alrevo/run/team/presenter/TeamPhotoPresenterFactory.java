package com.alrevo.run.team.presenter;

import com.alrevo.run.team.contract.TeamPhotoContract;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Makes a new TeamPhotoPresenter on every get, built on the view the provider gives at that moment.
 */
public final class TeamPhotoPresenterFactory implements Factory<TeamPhotoPresenter> {
    private final Provider<TeamPhotoContract.View> viewProvider;

    public TeamPhotoPresenterFactory(Provider<TeamPhotoContract.View> viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public TeamPhotoPresenter get() {
        return new TeamPhotoPresenter((TeamPhotoContract.View2) viewProvider.get());
    }

    public static Factory<TeamPhotoPresenter> create(Provider<TeamPhotoContract.View> viewProvider) {
        return new TeamPhotoPresenterFactory(viewProvider);
    }
}
