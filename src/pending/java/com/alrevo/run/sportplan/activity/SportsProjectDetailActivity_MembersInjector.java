package com.alrevo.run.sportplan.activity;

import com.alrevo.run.sportplan.presenter.PlanDetailPresenterImpl;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets SportsProjectDetailActivity.presenter from the provider. The constructor's assert only runs
 * when assertions are enabled, so a null provider otherwise fails later at get().
 */
public final class SportsProjectDetailActivity_MembersInjector
    implements MembersInjector<SportsProjectDetailActivity> {
  private final Provider<PlanDetailPresenterImpl> presenterProvider;

  public SportsProjectDetailActivity_MembersInjector(
      Provider<PlanDetailPresenterImpl> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SportsProjectDetailActivity> create(
      Provider<PlanDetailPresenterImpl> presenterProvider) {
    return new SportsProjectDetailActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SportsProjectDetailActivity instance) {
    // A null activity fails at once with a clear message instead of failing at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider again. Whether that is a new presenter depends on the
    // provider's scope.
    instance.mPresenter = presenterProvider.get();
  }
}
