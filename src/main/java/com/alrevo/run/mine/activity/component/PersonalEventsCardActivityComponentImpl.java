/*
 * Hands PersonalEventsCardActivity a PersonalEventsCardPresenter whose view comes from a
 * PersonalEventsCardModule. The Builder must receive the module before build, or build fails. The
 * constructor wires view provider, memoized presenter provider and members injector. inject then
 * applies that injector to each activity passed in.
 */
package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.PersonalEventsCardActivity;

/**
 * Injects PersonalEventsCardActivity from the PersonalEventsCardModule. All providers are created
 * once, in initialize.
 */
public final class PersonalEventsCardActivityComponentImpl implements PersonalEventsCardActivityInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.PersonalEventsCardContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.PersonalEventsCardPresenter>
      presenterProvider;

  private dagger.MembersInjector<PersonalEventsCardActivity> personalEventsCardActivityMembersInjector;

  private PersonalEventsCardActivityComponentImpl(Builder builder) {  
    // Checked only when assertions are enabled; the private constructor is called solely from
    // Builder.build with a non-null argument.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Keep view, presenter, members injector in this sequence. Each create call captures the
    // field set on the line above, which is still null if moved earlier.
    this.viewProvider = com.alrevo.run.mine.activity.factory.PersonalEventsCardViewFactory.create(builder.module);
    // DoubleCheck wraps the factory so the presenter is built once on first request and then
    // shared across all inject calls of this component.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.PersonalEventsCardPresenterFactory.create(viewProvider));
    this.personalEventsCardActivityMembersInjector = com.alrevo.run.mine.activity.PersonalEventsCardActivityInjector.create(presenterProvider);
  }

  @Override
  public void inject(PersonalEventsCardActivity activity) {
    // Fills the activity through the members injector; a second activity injected here receives
    // the same cached presenter.
    personalEventsCardActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.PersonalEventsCardModule module;
    
    private Builder() {
    }
    
    public PersonalEventsCardActivityInjector build() {
      // Without a module this throws IllegalStateException naming PersonalEventsCardModule.
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.PersonalEventsCardModule.class.getCanonicalName() + " must be set");
      }
      return new PersonalEventsCardActivityComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.PersonalEventsCardModule module) {
      // Null is rejected with NullPointerException; a later call replaces the stored module.
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
