/*
 * Dagger members injector for RegistrationGiftActivity whose injectMembers writes the mPresenter
 * field with a RegistrationGiftPresenter from the provider. Nothing is read back from the
 * activity, and only that one field is touched.
 */
package com.alrevo.run.find.activity;

import com.alrevo.run.find.presenter.RegistrationGiftPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class RegistrationGiftActivityMembersInjector implements MembersInjector<RegistrationGiftActivity> {
  private final Provider<RegistrationGiftPresenter> provider;

  public RegistrationGiftActivityMembersInjector(Provider<RegistrationGiftPresenter> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<RegistrationGiftActivity> create(Provider<RegistrationGiftPresenter> provider) {  
      return new RegistrationGiftActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(RegistrationGiftActivity registrationGiftActivity) {  
    if (registrationGiftActivity == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field must be reachable from this package, since it is written directly rather than
    // through a setter.
    registrationGiftActivity.mPresenter = provider.get();
  }
}
