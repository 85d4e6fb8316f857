/*
 * Hands out the fans view on demand: get and provide both ask the held FansModule for it, and
 * create is a static shortcut to the constructor.
 */
package com.alrevo.run.message.activity.providers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.message.contract.FansContract;

public final class FansViewFactory implements Factory {
  private static final boolean assertionsDisabled = true;

  private final FansModule provider;

  @Override
  public Object get() {
    return provide();
  }

  public FansViewFactory(FansModule provider) {
    if (!assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  public FansContract.FansView provide() {
    // If provideView returns null, checkNotNull throws a NullPointerException with this message
    // instead of passing the null on.
    return Preconditions.checkNotNull(provider.provideView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FansContract.FansView> create(FansModule module) {
    return new FansViewFactory(module);
  }
}
