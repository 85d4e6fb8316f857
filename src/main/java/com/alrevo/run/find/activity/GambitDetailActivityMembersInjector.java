/*
 * Dagger members injector that fills a GambitDetailActivity's presenter field with a
 * MomentPresenter taken from the stored provider each time injectMembers runs. The static create
 * factory only wraps the provider in a new injector.
 */
package com.alrevo.run.find.activity;

import com.alrevo.run.find.presenter.MomentPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class GambitDetailActivityMembersInjector implements MembersInjector<GambitDetailActivity> {
  private final Provider<MomentPresenter> provider;

  public GambitDetailActivityMembersInjector(Provider<MomentPresenter> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<GambitDetailActivity> create(Provider<MomentPresenter> provider) {  
      return new GambitDetailActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(GambitDetailActivity gambitDetailActivity) {  
    if (gambitDetailActivity == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The null check above runs first, so a null activity fails with a clear message instead of a
    // bare field-write error.
    gambitDetailActivity.presenter = provider.get();
  }
}
