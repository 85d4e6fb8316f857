package com.alrevo.run.mine.activity.component;

/**
 * Injects PersonalFragment from the UnionInfoModule module. The providers are built once for
 * each component instance.
 */
public final class PersonalFragmentComponentImpl implements PersonalFragmentInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.UnionInfoContract.View2> sourceProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.UserInfoPresenter>
      repositoryProvider;

  private dagger.MembersInjector<com.alrevo.run.mine.view.dynamicdetail.PersonalFragment> providePersonalViewHolderMembersInjector;

  private PersonalFragmentComponentImpl(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Order matters: UserInfoPresenterFactory reads sourceProvider and PersonalFragment_MembersInjector reads
   * repositoryProvider. Swapping lines would pass null.
   */
  private void initialize(final Builder builder) {  
    this.sourceProvider = com.alrevo.run.mine.activity.factory.UnionInfoViewFactory.create(builder.module);
    this.repositoryProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.UserInfoPresenterFactory.create(sourceProvider));
    this.providePersonalViewHolderMembersInjector = com.alrevo.run.mine.view.dynamicdetail.PersonalFragment_MembersInjector.create(repositoryProvider);
  }

  @Override
  public void inject(com.alrevo.run.mine.view.dynamicdetail.PersonalFragment activity) {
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
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
