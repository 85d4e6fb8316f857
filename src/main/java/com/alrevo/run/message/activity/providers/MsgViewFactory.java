/*
 * Hands out the message view on demand: get and provide both ask the held MsgModule for it, and
 * create is a static shortcut to the constructor.
 */
package com.alrevo.run.message.activity.providers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.message.contract.MsgContract;

public final class MsgViewFactory implements Factory {
  private static final boolean assertionsDisabled = true;

  private final MsgModule provider;

  @Override
  public Object get() {
    return provide();
  }

  public MsgViewFactory(MsgModule provider) {
    if (!assertionsDisabled && provider == null) {
      throw new AssertionError();
    }
    this.provider = provider;
  }

  public MsgContract.MsgView provide() {
    // If provideView returns null, checkNotNull throws a NullPointerException with this message
    // instead of passing the null on.
    return Preconditions.checkNotNull(provider.provideView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MsgContract.MsgView> create(MsgModule module) {
    return new MsgViewFactory(module);
  }
}
