/*
 * Hands out the shield view on demand: get and provide both ask the held ShieldModule for it, and
 * create is a static shortcut to the constructor.
 */
package com.alrevo.run.message.activity.providers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.message.contract.ShieldContract;

public final class ShieldViewFactory implements Factory {
  private static final boolean assertionsDisabled = true;

  private final ShieldModule provider;

  @Override
  public Object get() {
    return provide();
  }

  public ShieldViewFactory(ShieldModule provider) {
    if (!assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  public ShieldContract.ShieldView provide() {
    // If provideView returns null, checkNotNull throws a NullPointerException with this message
    // instead of passing the null on, so callers get a real view.
    return Preconditions.checkNotNull(provider.provideView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ShieldContract.ShieldView> create(ShieldModule module) {
    return new ShieldViewFactory(module);
  }
}
