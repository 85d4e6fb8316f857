/*
 * Dagger members injector for GambitListActivity that sets its presenter field from a
 * GambitListPresenter provider. Callers obtain it through create and call injectMembers once per
 * activity instance.
 */
package com.alrevo.run.find.activity;

import com.alrevo.run.find.presenter.GambitListPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class GambitListActivityMembersInjector implements MembersInjector<GambitListActivity> {
  private final Provider<GambitListPresenter> provider;

  public GambitListActivityMembersInjector(Provider<GambitListPresenter> provider) {  
    // The assert only runs with JVM assertions enabled, so otherwise a null provider is stored and
    // fails at provider.get().
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<GambitListActivity> create(Provider<GambitListPresenter> provider) {  
      return new GambitListActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(GambitListActivity gambitListActivity) {  
    if (gambitListActivity == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    gambitListActivity.presenter = provider.get();
  }
}
