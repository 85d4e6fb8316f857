/*
 * Dagger members injector that sets a WeimaNewsActivity's mPresenter field to a
 * NewsTitlesPresenter from the provider on each injectMembers call. create wraps a provider in a
 * new injector.
 */
package com.alrevo.run.find.activity;

import com.alrevo.run.find.presenter.NewsTitlesPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class WeimaNewsActivityMembersInjector implements MembersInjector<WeimaNewsActivity> {
  private final Provider<NewsTitlesPresenter> provider;

  public WeimaNewsActivityMembersInjector(Provider<NewsTitlesPresenter> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<WeimaNewsActivity> create(Provider<NewsTitlesPresenter> provider) {  
      return new WeimaNewsActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(WeimaNewsActivity weimaActivity) {  
    if (weimaActivity == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Only this single field is injected for this activity.
    weimaActivity.mPresenter = provider.get();
  }
}
