/*
 * Dagger members injector that sets a NearbyActionActivity's presenter field to whatever the
 * NearbyActionPresenter provider returns. It checks that the activity is not null before writing
 * the field.
 */
package com.alrevo.run.find.activity;

import com.alrevo.run.find.presenter.NearbyActionPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class NearbyActionActivityMembersInjector implements MembersInjector<NearbyActionActivity> {
  private final Provider<NearbyActionPresenter> provider;

  public NearbyActionActivityMembersInjector(Provider<NearbyActionPresenter> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<NearbyActionActivity> create(Provider<NearbyActionPresenter> provider) {  
      return new NearbyActionActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(NearbyActionActivity nearbyActionActivity) {  
    if (nearbyActionActivity == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each call gets a new presenter or a shared one depends on how the provider is
    // scoped, not on this injector.
    nearbyActionActivity.presenter = provider.get();
  }
}
