/*
 * Supplies OfficialBgActivity with an OfficialBgPresenter whose view comes from a
 * StringListModule. Callers obtain a Builder, set the module and build the component, which links
 * its providers once. Each inject call then passes the activity to the members injector held by
 * this instance.
 */
package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.OfficialBgActivity;

/**
 * Injects OfficialBgActivity from the StringListModule. The provider chain is built once for
 * each component instance.
 */
public final class OfficialBgActivityComponentImpl implements OfficialBgActivityInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.StringListContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.OfficialBgPresenter>
      presenterProvider;

  private dagger.MembersInjector<OfficialBgActivity> officialBgActivityMembersInjector;

  private OfficialBgActivityComponentImpl(Builder builder) {  
    // The assert is active only with assertions enabled; build always passes its own builder.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Order matters: OfficialBgPresenterFactory captures viewProvider and the members injector captures
    // presenterProvider. Swapping lines would give them null.
    this.viewProvider = com.alrevo.run.mine.activity.factory.StringListViewFactory.create(builder.module);
    // DoubleCheck makes the presenter lazy and shared: created on the first request, then returned
    // again for every later inject on this component.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.OfficialBgPresenterFactory.create(viewProvider));
    this.officialBgActivityMembersInjector = com.alrevo.run.mine.activity.OfficialBgActivityInjector.create(presenterProvider);
  }

  @Override
  public void inject(OfficialBgActivity activity) {
    // Sets the activity's injected fields through the stored members injector, which takes the
    // presenter from presenterProvider.
    officialBgActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.StringListModule module;
    
    private Builder() {
    }
    
    public OfficialBgActivityInjector build() {
      // Throws IllegalStateException naming StringListModule if the module was never set.
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.StringListModule.class.getCanonicalName() + " must be set");
      }
      return new OfficialBgActivityComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.StringListModule module) {
      // A null module throws NullPointerException at once; the builder is returned for chaining.
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
