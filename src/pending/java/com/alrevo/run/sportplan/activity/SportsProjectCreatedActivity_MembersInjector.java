package com.alrevo.run.sportplan.activity;

import com.alrevo.run.sportplan.presenter.CreatePlanPresenterImpl;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets SportsProjectCreatedActivity.presenter from the provider. The constructor's assert only
 * runs when assertions are enabled, so a null provider otherwise fails later at get().
 */
public final class SportsProjectCreatedActivity_MembersInjector
    implements MembersInjector<SportsProjectCreatedActivity> {
  private final Provider<CreatePlanPresenterImpl> presenterProvider;

  public SportsProjectCreatedActivity_MembersInjector(
      Provider<CreatePlanPresenterImpl> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SportsProjectCreatedActivity> create(
      Provider<CreatePlanPresenterImpl> presenterProvider) {
    return new SportsProjectCreatedActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SportsProjectCreatedActivity instance) {
    // A null activity fails at once with a clear message instead of failing at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
     // Each injection asks the provider again. Whether that is a new presenter depends on the
     // provider's scope.
     instance.mPresenter = presenterProvider.get();
  }
}
