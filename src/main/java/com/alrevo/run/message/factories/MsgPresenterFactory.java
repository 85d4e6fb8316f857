/*
 * Builds a new MsgPresenterImpl on every request, wiring it to the message view taken from the
 * injected provider; create is a static shortcut to the constructor.
 */
package com.alrevo.run.message.factories;

import dagger.internal.Factory;
import com.alrevo.run.message.contract.MsgContract;

public final class MsgPresenterFactory implements Factory {
  private static final boolean assertionsDisabled = true;

  private final javax.inject.Provider<MsgContract.MsgView> provider;

  @Override
  public Object get() {
    return provide();
  }

  public MsgPresenterFactory(javax.inject.Provider<MsgContract.MsgView> provider) {
    if (!assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  public MsgPresenterImpl provide() {
    // Nothing is cached, so two calls give two presenters, each with whatever view the provider
    // returns then.
    return new MsgPresenterImpl(provider.get());
  }

  public static Factory<MsgPresenterImpl> create(javax.inject.Provider<MsgContract.MsgView> provider) {
    return new MsgPresenterFactory(provider);
  }
}
