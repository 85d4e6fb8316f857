/*
 * Supplies MineDynamicActivity with a UserDynamicPresenter whose view comes from an
 * OfficialEventsModule. Builder requires the module; build creates the component, initialize
 * chains view provider, memoized presenter provider and members injector, and inject applies that
 * injector to the activity.
 */
package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.MineDynamicActivity;

/**
 * Injects MineDynamicActivity from the OfficialEventsModule. All providers are created once, in
 * initialize.
 */
public final class MineDynamicActivityComponentImpl implements MineDynamicActivityInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.OfficialEventsContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.UserDynamicPresenter>
      presenterProvider;

  private dagger.MembersInjector<MineDynamicActivity> mineDynamicActivityMembersInjector;

  private MineDynamicActivityComponentImpl(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // This line must run before the presenter line, which captures viewProvider; the members
    // injector likewise depends on presenterProvider being set.
    this.viewProvider = com.alrevo.run.mine.activity.factory.OfficialEventsViewFactory.create(builder.module);
    // DoubleCheck turns the factory into a per-component singleton, so all inject calls share one
    // UserDynamicPresenter.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.UserDynamicPresenterFactory.create(viewProvider));
    this.mineDynamicActivityMembersInjector = com.alrevo.run.mine.activity.MineDynamicActivityInjector.create(presenterProvider);
  }

  @Override
  public void inject(MineDynamicActivity activity) {
    mineDynamicActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.OfficialEventsModule module;
    
    private Builder() {
    }
    
    public MineDynamicActivityInjector build() {
      // Calling build without setModule throws IllegalStateException naming OfficialEventsModule.
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.OfficialEventsModule.class.getCanonicalName() + " must be set");
      }
      return new MineDynamicActivityComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.OfficialEventsModule module) {
      // Throws NullPointerException for a null module; otherwise stores it, replacing any previous
      // one, and returns the builder.
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
