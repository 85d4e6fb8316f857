/*
 * Connects a PersonalEventsFragment to a PersonalEventsPresenter whose view is provided by an
 * EventsModule. Build the component through Builder with the module set. initialize then chains
 * view provider, cached presenter provider and the fragment's members injector, and inject hands
 * each fragment to that injector.
 */
package com.alrevo.run.mine.activity.component;

/**
 * Injects PersonalEventsFragment from the EventsModule. The providers are built once
 * for each component instance.
 */
public final class PersonalEventsFragmentComponentImpl implements PersonalEventsFragmentInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.EventsContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.PersonalEventsPresenter>
      presenterProvider;

  private dagger.MembersInjector<com.alrevo.run.mine.view.dynamicdetail.PersonalEventsFragment> providePersonalEventsViewHolderMembersInjector;

  private PersonalEventsFragmentComponentImpl(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Assign this first, because the presenter factory below captures viewProvider and the members
    // injector captures presenterProvider; moving lines up would pass null.
    this.viewProvider = com.alrevo.run.mine.activity.factory.EventsViewFactory.create(builder.module);
    // With DoubleCheck, one PersonalEventsPresenter is created on first use and shared by every
    // fragment injected through this component.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.PersonalEventsPresenterFactory.create(viewProvider));
    this.providePersonalEventsViewHolderMembersInjector = com.alrevo.run.mine.view.dynamicdetail.PersonalEventsFragment_MembersInjector.create(presenterProvider);
  }

  @Override
  public void inject(com.alrevo.run.mine.view.dynamicdetail.PersonalEventsFragment activity) {
    // Delegates to the fragment's members injector, which reads presenterProvider.
    providePersonalEventsViewHolderMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.EventsModule module;
    
    private Builder() {
    }
    
    public PersonalEventsFragmentInjector build() {
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.EventsModule.class.getCanonicalName() + " must be set");
      }
      return new PersonalEventsFragmentComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.EventsModule module) {
      // Throws NullPointerException on null; otherwise keeps the module, replacing any previous
      // one, and returns the builder.
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
