/*
 * Dagger members injector for OfficialActionActivity that writes the mPresenter field, not a field
 * named presenter, from an OfficialActionPresenter provider. create is a plain static factory for
 * the same object the constructor builds.
 */
package com.alrevo.run.find.activity;

import com.alrevo.run.find.presenter.OfficialActionPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OfficialActionActivityMembersInjector implements MembersInjector<OfficialActionActivity> {
  private final Provider<OfficialActionPresenter> provider;

  public OfficialActionActivityMembersInjector(Provider<OfficialActionPresenter> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<OfficialActionActivity> create(Provider<OfficialActionPresenter> provider) {  
      return new OfficialActionActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(OfficialActionActivity officialActionActivity) {  
    // A null target throws NullPointerException at once, before the provider is asked for
    // anything.
    if (officialActionActivity == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    officialActionActivity.mPresenter = provider.get();
  }
}
