/*
 * Gives MineClothActivity a UnionApplyPresenter whose view is supplied by a UnionApplyModule.
 * Build the component through Builder, set the module, then call inject once for each activity
 * instance. All inject calls share the presenter provider stored in this component.
 */
package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.MineClothActivity;

/**
 * Injects MineClothActivity from the UnionApplyModule. The providers are built once for
 * each component instance.
 */
public final class MineClothActivityComponentImpl implements MineClothActivityInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.UnionApplyContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.UnionApplyPresenter>
      presenterProvider;

  private dagger.MembersInjector<MineClothActivity> mineClothActivityMembersInjector;

  private MineClothActivityComponentImpl(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // viewProvider has to be assigned first, because the presenter factory on the next line
    // captures it and would otherwise hold null.
    this.viewProvider = com.alrevo.run.mine.activity.factory.UnionApplyViewFactory.create(builder.module);
    // The DoubleCheck wrapper makes the presenter a single instance for each component: it is
    // created on first request and reused afterwards.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.UnionApplyPresenterFactory.create(viewProvider));
    this.mineClothActivityMembersInjector = com.alrevo.run.mine.activity.MineClothActivityInjector.create(presenterProvider);
  }

  @Override
  public void inject(MineClothActivity activity) {
    mineClothActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.UnionApplyModule module;
    
    private Builder() {
    }
    
    public MineClothActivityInjector build() {
      // A missing module is caught here as IllegalStateException, before any provider is wired.
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.UnionApplyModule.class.getCanonicalName() + " must be set");
      }
      return new MineClothActivityComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.UnionApplyModule module) {
      // Rejects null with NullPointerException and returns the builder, so calls can be chained.
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
