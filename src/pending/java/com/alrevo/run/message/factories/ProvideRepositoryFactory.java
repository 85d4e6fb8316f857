package com.alrevo.run.message.factories;

import c.a.b_2;
import com.alrevo.run.message.contract.FansContract;

public final class ProvideRepositoryFactory implements b_2 {
  /**
   * Always true, so a null provider passes the constructor and only fails when provide() first
   * uses it.
   */
  private static final boolean assertionsDisabled = true;

  private final javax.a.a_2<FansContract.FansView> provider;

  @Override
  public Object b() {
    return provide();
  }

  public ProvideRepositoryFactory(javax.a.a_2<FansContract.FansView> provider) {
    if (!assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  /**
   * Each call builds a new presenter; instances are not shared.
   */
  public FollowPresenter provide() {
    return new FollowPresenter(provider.b());
  }

  public static b_2<FollowPresenter> create(javax.a.a_2<FansContract.FansView> provider) {
    return new ProvideRepositoryFactory(provider);
  }
}
