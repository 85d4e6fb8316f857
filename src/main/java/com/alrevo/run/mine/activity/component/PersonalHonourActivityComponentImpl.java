package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.PersonalHonourActivity;

/**
 * Injects PersonalHonourActivity from the MedalsModule module. Its provider chain is
 * created once, in initialize.
 */
public final class PersonalHonourActivityComponentImpl implements PersonalHonourActivityInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.MedalsContract.View2> sourceProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.MedalsPresenter>
      repositoryProvider;

  private dagger.MembersInjector<PersonalHonourActivity> personalHonourActivityMembersInjector;

  private PersonalHonourActivityComponentImpl(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Order matters: MedalsPresenterFactory reads sourceProvider and the members injector reads
    // repositoryProvider. Either would capture null if moved up.
    this.sourceProvider = com.alrevo.run.mine.activity.factory.MedalsViewFactory.create(builder.module);
    this.repositoryProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.MedalsPresenterFactory.create(sourceProvider));
    this.personalHonourActivityMembersInjector = com.alrevo.run.mine.activity.PersonalHonourActivityInjector.create(repositoryProvider);
  }

  @Override
  public void inject(PersonalHonourActivity activity) {
    personalHonourActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.MedalsModule module;
    
    private Builder() {
    }
    
    public PersonalHonourActivityInjector build() {
      // setModule refuses null, so null here means it was never called. Throwing at build keeps
      // inject from running half-wired.
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.MedalsModule.class.getCanonicalName() + " must be set");
      }
      return new PersonalHonourActivityComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.MedalsModule module) {
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
