/*
 * Gives MineInviteActivity an InvitePresenter whose view comes from an InviteModule. The Builder
 * enforces that the module is present. The component links view, cached presenter and members
 * injector once and reuses them on every inject call.
 */
package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.MineInviteActivity;

/**
 * Injects MineInviteActivity from the InviteModule. Its providers are created once, in
 * initialize.
 */
public final class MineInviteActivityComponentImpl implements MineInviteActivityInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.InviteContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.InvitePresenter>
      presenterProvider;

  private dagger.MembersInjector<MineInviteActivity> mineInviteActivityMembersInjector;

  private MineInviteActivityComponentImpl(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Must stay first: the next line captures viewProvider, and the line after captures
    // presenterProvider, so reordering would leave null inside them.
    this.viewProvider = com.alrevo.run.mine.activity.factory.InviteViewFactory.create(builder.module);
    // DoubleCheck caches the InvitePresenter, so every activity injected through this component
    // gets the same instance.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.InvitePresenterFactory.create(viewProvider));
    this.mineInviteActivityMembersInjector = com.alrevo.run.mine.activity.MineInviteActivityInjector.create(presenterProvider);
  }

  @Override
  public void inject(MineInviteActivity activity) {
    mineInviteActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.InviteModule module;
    
    private Builder() {
    }
    
    public MineInviteActivityInjector build() {
      // Missing module leads to IllegalStateException naming InviteModule; nothing is constructed
      // in that case.
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.InviteModule.class.getCanonicalName() + " must be set");
      }
      return new MineInviteActivityComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.InviteModule module) {
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
