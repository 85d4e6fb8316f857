/*
 * Dagger members injector for PersonalHonourFragment: it wraps a Provider of MedalDetailPresenter,
 * and injectMembers sets the fragment's presenter field from that provider, throwing
 * NullPointerException when handed a null fragment.
 */
package com.alrevo.run.mine.view.dynamicdetail;

import com.alrevo.run.mine.presenter.MedalDetailPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PersonalHonourFragment_MembersInjector
    implements MembersInjector<PersonalHonourFragment> {
  private final Provider<MedalDetailPresenter> provider;

  public PersonalHonourFragment_MembersInjector(Provider<MedalDetailPresenter> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<PersonalHonourFragment> create(Provider<MedalDetailPresenter> provider) {
    return new PersonalHonourFragment_MembersInjector(provider);
  }

  @Override
  public void injectMembers(PersonalHonourFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every call, so presenter reuse across fragments follows the
    // provider's scope.
    instance.presenter = provider.get();
  }
}
