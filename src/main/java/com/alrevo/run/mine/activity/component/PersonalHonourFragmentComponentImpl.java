/*
 * Gives a PersonalHonourFragment a MedalDetailPresenter whose view comes from a
 * MedalDisplayModule. The Builder enforces the module before build. The constructor links view
 * provider, memoized presenter provider and members injector, and inject forwards each fragment to
 * that injector.
 */
package com.alrevo.run.mine.activity.component;

/**
 * Injects PersonalHonourFragment from the MedalDisplayModule. The providers are built once for
 * each component instance.
 */
public final class PersonalHonourFragmentComponentImpl implements PersonalHonourFragmentInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.MedalDisplayContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.MedalDetailPresenter>
      presenterProvider;

  private dagger.MembersInjector<com.alrevo.run.mine.view.dynamicdetail.PersonalHonourFragment> providePersonalHonourViewHolderMembersInjector;

  private PersonalHonourFragmentComponentImpl(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // This line must come first: the presenter factory below captures viewProvider and the members
    // injector captures presenterProvider, so reordering would leave null inside them.
    this.viewProvider = com.alrevo.run.mine.activity.factory.MedalDisplayViewFactory.create(builder.module);
    // DoubleCheck makes the MedalDetailPresenter a single lazily created instance for each
    // component, shared by every injected fragment.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.MedalDetailPresenterFactory.create(viewProvider));
    this.providePersonalHonourViewHolderMembersInjector = com.alrevo.run.mine.view.dynamicdetail.PersonalHonourFragment_MembersInjector.create(presenterProvider);
  }

  @Override
  public void inject(com.alrevo.run.mine.view.dynamicdetail.PersonalHonourFragment activity) {
    // Fills the fragment's injected members through the stored injector; fragments injected later
    // get the same cached presenter.
    providePersonalHonourViewHolderMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.MedalDisplayModule module;
    
    private Builder() {
    }
    
    public PersonalHonourFragmentInjector build() {
      // If setModule was skipped, this throws IllegalStateException with the MedalDisplayModule
      // class name.
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.MedalDisplayModule.class.getCanonicalName() + " must be set");
      }
      return new PersonalHonourFragmentComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.MedalDisplayModule module) {
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
