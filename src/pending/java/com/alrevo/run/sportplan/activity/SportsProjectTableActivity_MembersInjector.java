package com.alrevo.run.sportplan.activity;

import com.alrevo.run.sportplan.presenter.TableBottomPresenterImpl;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets SportsProjectTableActivity.presenter from the provider. The constructor's assert only runs
 * when assertions are enabled, so a null provider otherwise fails later at get().
 */
public final class SportsProjectTableActivity_MembersInjector
    implements MembersInjector<SportsProjectTableActivity> {
  private final Provider<TableBottomPresenterImpl> presenterProvider;

  public SportsProjectTableActivity_MembersInjector(
      Provider<TableBottomPresenterImpl> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SportsProjectTableActivity> create(
      Provider<TableBottomPresenterImpl> presenterProvider) {
    return new SportsProjectTableActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SportsProjectTableActivity instance) {
    // A null activity fails at once with a clear message instead of failing at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
     // Each injection asks the provider again. Whether that is a new presenter depends on the
     // provider's scope.
     instance.mPresenter = presenterProvider.get();
  }
}
