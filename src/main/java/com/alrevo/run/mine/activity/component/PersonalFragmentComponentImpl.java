/*
 * Wires one PersonalFragment injection chain: Builder.setModule stores a UnionInfoModule, build
 * constructs the component, and the constructor runs initialize. initialize links the module's
 * view factory, a memoizing UserInfoPresenter provider and the fragment's members injector, and
 * inject hands each fragment to that injector.
 */
package com.alrevo.run.mine.activity.component;

/**
 * Injects PersonalFragment from the UnionInfoModule. The providers are built once for
 * each component instance.
 */
public final class PersonalFragmentComponentImpl implements PersonalFragmentInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.UnionInfoContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.UserInfoPresenter>
      presenterProvider;

  private dagger.MembersInjector<com.alrevo.run.mine.view.dynamicdetail.PersonalFragment> providePersonalViewHolderMembersInjector;

  private PersonalFragmentComponentImpl(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: UserInfoPresenterFactory reads viewProvider and PersonalFragment_MembersInjector reads
   * presenterProvider. Swapping lines would pass null.
   */
  private void initialize(final Builder builder) {  
    this.viewProvider = com.alrevo.run.mine.activity.factory.UnionInfoViewFactory.create(builder.module);
    // DoubleCheck.provider builds the presenter on its first get, from the view at that moment,
    // and then returns that same instance for the life of this component.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.UserInfoPresenterFactory.create(viewProvider));
    this.providePersonalViewHolderMembersInjector = com.alrevo.run.mine.view.dynamicdetail.PersonalFragment_MembersInjector.create(presenterProvider);
  }

  @Override
  public void inject(com.alrevo.run.mine.view.dynamicdetail.PersonalFragment activity) {
    // Any presenter the injector takes from presenterProvider is the component's single
    // DoubleCheck instance, so fragments injected through one component share it.
    providePersonalViewHolderMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.UnionInfoModule module;
    
    private Builder() {
    }
    
    public PersonalFragmentInjector build() {
      // Reached only when setModule was skipped, because setModule rejects null.
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.UnionInfoModule.class.getCanonicalName() + " must be set");
      }
      return new PersonalFragmentComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.UnionInfoModule module) {
      // checkNotNull throws NullPointerException on a null module, and a second call replaces the
      // module stored by the first.
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
