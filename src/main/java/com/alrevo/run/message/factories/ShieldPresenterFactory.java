/*
 * Builds a new ShieldPresenterImpl on every request, wiring it to the shield view taken from the
 * injected provider; create is a static shortcut to the constructor.
 */
package com.alrevo.run.message.factories;

import dagger.internal.Factory;
import com.alrevo.run.message.contract.ShieldContract;

public final class ShieldPresenterFactory implements Factory {
  private static final boolean assertionsDisabled = true;

  private final javax.inject.Provider<ShieldContract.ShieldView> provider;

  @Override
  public Object get() {
    return provide();
  }

  public ShieldPresenterFactory(javax.inject.Provider<ShieldContract.ShieldView> provider) {
    if (!assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  public ShieldPresenterImpl provide() {
    // Nothing is cached, so two calls give two separate presenters, each with whatever view the
    // provider returns then.
    return new ShieldPresenterImpl(provider.get());
  }

  public static Factory<ShieldPresenterImpl> create(javax.inject.Provider<ShieldContract.ShieldView> provider) {
    return new ShieldPresenterFactory(provider);
  }
}
