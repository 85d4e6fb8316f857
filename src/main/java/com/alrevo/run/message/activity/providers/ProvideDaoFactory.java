package com.alrevo.run.message.activity.providers;

import c.a.b_2;
import c.a.c_2;
import com.alrevo.run.message.contract.FansContract;

public final class ProvideDaoFactory implements b_2 {
  /**
   * Always true, so the constructor's null check never runs; a null module is kept and only fails
   * later, in provide().
   */
  private static final boolean assertionsDisabled = true;

  private final FansViewHolder provider;

  @Override
  public Object b() {
    return provide();
  }

  public ProvideDaoFactory(FansViewHolder provider) {
    if (!assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  /**
   * Asks the module for a view on every call; nothing is cached here.
   */
  public FansContract.FansView provide() {
    return c_2.a(provider.provideView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static b_2<FansContract.FansView> create(FansViewHolder module) {
    return new ProvideDaoFactory(module);
  }
}
