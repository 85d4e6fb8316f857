/*
 * Wires MineDynamicDetailActivity to a MomentPresenter whose view is provided by a
 * MomentDetailModule. The only path to an instance is builder(), then setModule, then build. build
 * runs the private constructor, which fills the providers through initialize. After that, inject
 * may be called for any number of activities.
 */
package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.MineDynamicDetailActivity;

/**
 * Injects MineDynamicDetailActivity from the MomentDetailModule. The provider chain is built
 * once for each component instance.
 */
public final class MineDynamicDetailActivityComponentImpl implements MineDynamicDetailActivityInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.MomentDetailContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.MomentPresenter>
      presenterProvider;

  private dagger.MembersInjector<MineDynamicDetailActivity> mineDynamicDetailActivityMembersInjector;

  private MineDynamicDetailActivityComponentImpl(Builder builder) {  
    // Effective only with assertions on; build, the sole caller, never passes null.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Keep this order. The presenter factory needs viewProvider and the members injector needs
    // presenterProvider already assigned, or it would capture null.
    this.viewProvider = com.alrevo.run.mine.activity.factory.MomentDetailViewFactory.create(builder.module);
    // Memoized via DoubleCheck: the first request creates the MomentPresenter, and later inject
    // calls on this component reuse it.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.MomentPresenterFactory.create(viewProvider));
    this.mineDynamicDetailActivityMembersInjector = com.alrevo.run.mine.activity.MineDynamicDetailActivityInjector.create(presenterProvider);
  }

  @Override
  public void inject(MineDynamicDetailActivity activity) {
    // Delegates to the members injector, which takes its presenter from presenterProvider.
    mineDynamicDetailActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.MomentDetailModule module;
    
    private Builder() {
    }
    
    public MineDynamicDetailActivityInjector build() {
      // Rejects an unset module with IllegalStateException that includes the MomentDetailModule
      // class name.
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.MomentDetailModule.class.getCanonicalName() + " must be set");
      }
      return new MineDynamicDetailActivityComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.MomentDetailModule module) {
      // Null is refused with NullPointerException at set time; repeated calls keep the latest
      // module.
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
