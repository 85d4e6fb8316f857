/*
 * Dagger members injector that sets the presenter field of an OfficialEventActivity from an
 * OfficialEventPresenter provider. The provider is fixed at construction, and every injectMembers
 * call asks it again.
 */
package com.alrevo.run.find.activity;

import com.alrevo.run.find.presenter.OfficialEventPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class OfficialEventActivityMembersInjector implements MembersInjector<OfficialEventActivity> {
  private final Provider<OfficialEventPresenter> provider;

  public OfficialEventActivityMembersInjector(Provider<OfficialEventPresenter> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  /**
   * Returns the interface type, so callers see only injectMembers and not the concrete class.
   */
  public static MembersInjector<OfficialEventActivity> create(Provider<OfficialEventPresenter> provider) {  
      return new OfficialEventActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(OfficialEventActivity officialEventActivity) {  
    if (officialEventActivity == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    officialEventActivity.presenter = provider.get();
  }
}
