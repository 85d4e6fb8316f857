package com.alrevo.run.message.factories;

import c.a.b_2;
import com.alrevo.run.message.contract.ShieldContract;

public final class ProvidePresenterFactory implements b_2 {
  /**
   * Always true, so a null provider passes the constructor and only fails when provide() first
   * uses it.
   */
  private static final boolean assertionsDisabled = true;

  private final javax.a.a_2<ShieldContract.ShieldView> provider;

  @Override
  public Object b() {
    return provide();
  }

  public ProvidePresenterFactory(javax.a.a_2<ShieldContract.ShieldView> provider) {
    if (!assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  /**
   * Each call builds a new presenter; instances are not shared.
   */
  public ShieldPresenterImpl provide() {
    return new ShieldPresenterImpl(provider.b());
  }

  public static b_2<ShieldPresenterImpl> create(javax.a.a_2<ShieldContract.ShieldView> provider) {
    return new ProvidePresenterFactory(provider);
  }
}
