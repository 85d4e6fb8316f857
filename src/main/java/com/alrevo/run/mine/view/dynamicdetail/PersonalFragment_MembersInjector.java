/*
 * Dagger members injector for PersonalFragment: it holds a Provider of UserInfoPresenter, and each
 * injectMembers call writes the provider's result into the fragment's mPresenter field, throwing
 * NullPointerException for a null fragment.
 */
package com.alrevo.run.mine.view.dynamicdetail;

import com.alrevo.run.mine.presenter.UserInfoPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PersonalFragment_MembersInjector
    implements MembersInjector<PersonalFragment> {
  private final Provider<UserInfoPresenter> provider;

  public PersonalFragment_MembersInjector(Provider<UserInfoPresenter> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<PersonalFragment> create(Provider<UserInfoPresenter> provider) {
    return new PersonalFragment_MembersInjector(provider);
  }

  @Override
  public void injectMembers(PersonalFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A new provider call on every injection; sharing of the presenter is decided by the
    // provider's scope.
    instance.mPresenter = provider.get();
  }
}
