/*
 * Connects an IntegralFragment to an IntegralPresenter2 whose view comes from an
 * IntegralListModule. Builder.build checks that a module was set and calls the private
 * constructor. The constructor runs initialize, which links the view provider, a cached presenter
 * provider and the members injector. inject then passes each fragment to that injector.
 */
package com.alrevo.run.mine.activity.component;

public final class IntegralFragmentComponentImpl implements IntegralFragmentInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.IntegralListContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.IntegralPresenter2>
      presenterProvider;

  private dagger.MembersInjector<com.alrevo.run.mine.view.dynamicdetail.IntegralFragment> provideIntegralListViewHolderMembersInjector;

  private IntegralFragmentComponentImpl(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Keep this order: the presenter factory captures viewProvider and the members injector
    // captures presenterProvider, so moving either line up would pass null.
    this.viewProvider = com.alrevo.run.mine.activity.factory.IntegralListViewFactory.create(builder.module);
    // DoubleCheck memoizes the factory, so every inject call on this component gets the same
    // presenter, created on first use.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.IntegralPresenter2Factory.create(viewProvider));
    this.provideIntegralListViewHolderMembersInjector = com.alrevo.run.mine.view.dynamicdetail.IntegralFragment_MembersInjector.create(presenterProvider);
  }

  @Override
  public void inject(com.alrevo.run.mine.view.dynamicdetail.IntegralFragment activity) {
    provideIntegralListViewHolderMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.IntegralListModule module;
    
    private Builder() {
    }
    
    public IntegralFragmentInjector build() {
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.IntegralListModule.class.getCanonicalName() + " must be set");
      }
      return new IntegralFragmentComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.IntegralListModule module) {
      // checkNotNull throws a NullPointerException right away, so a null module fails here rather
      // than in build; a second call replaces the first module.
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
