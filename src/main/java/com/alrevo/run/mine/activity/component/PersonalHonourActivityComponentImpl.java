/*
 * Supplies PersonalHonourActivity with a MedalsPresenter whose view comes from a MedalsModule. The
 * Builder must receive the module, or build throws. The constructor then wires the providers.
 * Every later inject call reuses those providers for the activity it is given.
 */
package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.PersonalHonourActivity;

/**
 * Injects PersonalHonourActivity from the MedalsModule. Its provider chain is
 * created once, in initialize.
 */
public final class PersonalHonourActivityComponentImpl implements PersonalHonourActivityInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.MedalsContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.MedalsPresenter>
      presenterProvider;

  private dagger.MembersInjector<PersonalHonourActivity> personalHonourActivityMembersInjector;

  private PersonalHonourActivityComponentImpl(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Order matters: MedalsPresenterFactory reads viewProvider and the members injector reads
    // presenterProvider. Either would capture null if moved up.
    this.viewProvider = com.alrevo.run.mine.activity.factory.MedalsViewFactory.create(builder.module);
    // DoubleCheck caches the MedalsPresenter, so all activities injected through this component
    // share one instance, created on first request.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.MedalsPresenterFactory.create(viewProvider));
    this.personalHonourActivityMembersInjector = com.alrevo.run.mine.activity.PersonalHonourActivityInjector.create(presenterProvider);
  }

  @Override
  public void inject(PersonalHonourActivity activity) {
    // Passes the activity to the members injector, which takes its presenter from
    // presenterProvider.
    personalHonourActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.MedalsModule module;
    
    private Builder() {
    }
    
    public PersonalHonourActivityInjector build() {
      // An unset module ends here with IllegalStateException that names MedalsModule, before any
      // wiring happens.
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.MedalsModule.class.getCanonicalName() + " must be set");
      }
      return new PersonalHonourActivityComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.MedalsModule module) {
      // A null module causes NullPointerException right away; repeated calls keep only the last
      // module.
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
