package com.alrevo.run.message.activity.providers;

import c.a.b_2;
import c.a.c_2;
import com.alrevo.run.message.contract.MsgContract;

public final class ProvideUserFactory implements b_2 {
  /**
   * Always true, so the constructor's null check never runs; a null module is kept and only fails
   * later, in provide().
   */
  private static final boolean assertionsDisabled = true;

  private final MsgViewHolder provider;

  @Override
  public Object b() {
    return provide();
  }

  public ProvideUserFactory(MsgViewHolder provider) {
    if (!assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  /**
   * Asks the module for a view on every call; nothing is cached here.
   */
  public MsgContract.MsgView provide() {
    return c_2.a(provider.provideView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<MsgContract.MsgView> create(MsgViewHolder module) {
    return new ProvideUserFactory(module);
  }
}
