package com.alrevo.run.message.factories;

import c.a.b_2;
import com.alrevo.run.message.contract.MsgContract;

public final class ProvideViewFactory implements b_2 {
  /**
   * Always true, so a null provider passes the constructor and only fails when provide() first
   * uses it.
   */
  private static final boolean assertionsDisabled = true;

  private final javax.a.a_2<MsgContract.MsgView> provider;

  @Override
  public Object b() {
    return provide();
  }

  public ProvideViewFactory(javax.a.a_2<MsgContract.MsgView> provider) {
    if (!assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  /**
   * Each call builds a new presenter; instances are not shared.
   */
  public MsgPresenterImpl provide() {
    return new MsgPresenterImpl(provider.b());
  }

  public static b_2<MsgPresenterImpl> create(javax.a.a_2<MsgContract.MsgView> provider) {
    return new ProvideViewFactory(provider);
  }
}
