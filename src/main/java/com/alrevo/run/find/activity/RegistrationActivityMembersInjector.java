/*
 * Dagger members injector that sets a RegistrationActivity's mPresenter field to a
 * RegistrationPresenter from the held provider. It rejects a null activity with
 * NullPointerException.
 */
package com.alrevo.run.find.activity;

import com.alrevo.run.find.presenter.RegistrationPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class RegistrationActivityMembersInjector implements MembersInjector<RegistrationActivity> {
  private final Provider<RegistrationPresenter> provider;

  /**
   * Takes the provider once, and every later injection draws from it.
   */
  public RegistrationActivityMembersInjector(Provider<RegistrationPresenter> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<RegistrationActivity> create(Provider<RegistrationPresenter> provider) {  
      return new RegistrationActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(RegistrationActivity registrationActivity) {  
    if (registrationActivity == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    registrationActivity.mPresenter = provider.get();
  }
}
