/*
 * Dagger members injector for IntegralFragment: it keeps a Provider of IntegralPresenter2 and, on
 * each injectMembers call, sets the fragment's presenter field to what the provider returns. A
 * null fragment is rejected with NullPointerException.
 */
package com.alrevo.run.mine.view.dynamicdetail;

import com.alrevo.run.mine.presenter.IntegralPresenter2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class IntegralFragment_MembersInjector
    implements MembersInjector<IntegralFragment> {
  private final Provider<IntegralPresenter2> provider;

  public IntegralFragment_MembersInjector(Provider<IntegralPresenter2> provider) {
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<IntegralFragment> create(Provider<IntegralPresenter2> provider) {
    return new IntegralFragment_MembersInjector(provider);
  }

  @Override
  public void injectMembers(IntegralFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every call, so whether fragments share a presenter depends on
    // the provider's scope.
    instance.presenter = provider.get();
  }
}
