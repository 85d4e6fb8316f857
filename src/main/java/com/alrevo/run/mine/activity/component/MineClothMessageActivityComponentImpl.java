/*
 * Hands MineClothMessageActivity an ApplyPresenter whose view comes from a SaveApplyModule. The
 * static builder() returns a Builder, which needs setModule before build. build constructs the
 * component, whose initialize links the providers. inject then delegates to the resulting members
 * injector.
 */
package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.MineClothMessageActivity;

/**
 * Injects MineClothMessageActivity from the SaveApplyModule. Its provider chain is created
 * once, in initialize.
 */
public final class MineClothMessageActivityComponentImpl implements MineClothMessageActivityInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.SaveApplyContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.ApplyPresenter>
      presenterProvider;

  private dagger.MembersInjector<MineClothMessageActivity> mineClothMessageActivityMembersInjector;

  private MineClothMessageActivityComponentImpl(Builder builder) {  
    // Checked only with assertions enabled; the private constructor is reached solely from
    // Builder.build with a non-null this.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Keep the order view, then presenter, then members injector. Each create call captures the
    // field set just above it, which would still be null if moved earlier.
    this.viewProvider = com.alrevo.run.mine.activity.factory.SaveApplyViewFactory.create(builder.module);
    // Because of DoubleCheck, every activity injected by this component receives the same
    // ApplyPresenter, built on the first request.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.ApplyPresenterFactory.create(viewProvider));
    this.mineClothMessageActivityMembersInjector = com.alrevo.run.mine.activity.MineClothMessageActivityInjector.create(presenterProvider);
  }

  @Override
  public void inject(MineClothMessageActivity activity) {
    // Fills the activity's injected members from presenterProvider; calling it again on another
    // activity reuses the cached presenter.
    mineClothMessageActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.SaveApplyModule module;
    
    private Builder() {
    }
    
    public MineClothMessageActivityInjector build() {
      // Guards the module requirement: IllegalStateException names SaveApplyModule when it is
      // absent.
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.SaveApplyModule.class.getCanonicalName() + " must be set");
      }
      return new MineClothMessageActivityComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.SaveApplyModule module) {
      // Null fails fast with NullPointerException; setting a second module replaces the first.
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
