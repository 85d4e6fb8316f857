/*
 * Dagger members injector for PersonalEventsFragment: create or the constructor wraps a Provider
 * of PersonalEventsPresenter, and injectMembers assigns the provider's result to the fragment's
 * mPresenter field. A null fragment throws NullPointerException.
 */
package com.alrevo.run.mine.view.dynamicdetail;

import com.alrevo.run.mine.presenter.PersonalEventsPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PersonalEventsFragment_MembersInjector
    implements MembersInjector<PersonalEventsFragment> {
  private final Provider<PersonalEventsPresenter> provider;

  public PersonalEventsFragment_MembersInjector(Provider<PersonalEventsPresenter> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<PersonalEventsFragment> create(Provider<PersonalEventsPresenter> provider) {
    return new PersonalEventsFragment_MembersInjector(provider);
  }

  @Override
  public void injectMembers(PersonalEventsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider anew, so whether the presenter is shared or fresh depends
    // on how the provider is scoped.
    instance.mPresenter = provider.get();
  }
}
