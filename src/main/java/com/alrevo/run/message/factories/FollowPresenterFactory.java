/*
 * Builds a new FollowPresenter on every request, wiring it to the fans view taken from the
 * injected provider; create is a static shortcut to the constructor.
 */
package com.alrevo.run.message.factories;

import dagger.internal.Factory;
import com.alrevo.run.message.contract.FansContract;

public final class FollowPresenterFactory implements Factory {
  private static final boolean assertionsDisabled = true;

  private final javax.inject.Provider<FansContract.FansView> provider;

  @Override
  public Object get() {
    return provide();
  }

  public FollowPresenterFactory(javax.inject.Provider<FansContract.FansView> provider) {
    if (!assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  public FollowPresenter provide() {
    // Nothing is cached, so two calls give two presenters, each with whatever view the provider
    // returns then.
    return new FollowPresenter(provider.get());
  }

  public static Factory<FollowPresenter> create(javax.inject.Provider<FansContract.FansView> provider) {
    return new FollowPresenterFactory(provider);
  }
}
