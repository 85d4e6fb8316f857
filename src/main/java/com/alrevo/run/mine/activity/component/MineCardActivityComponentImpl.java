/*
 * Supplies MineCardActivity with a CardPresenter built on a CardInfoContract view. A
 * CardInfoModule must be set on the Builder before build. The constructor then fills the three
 * provider fields, and inject forwards the activity to the stored members injector.
 */
package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.MineCardActivity;

/**
 * Injects MineCardActivity from the CardInfoModule. All providers are created once, in
 * initialize.
 */
public final class MineCardActivityComponentImpl implements MineCardActivityInjector {
  private javax.inject.Provider<com.alrevo.run.mine.contract.CardInfoContract.View2> viewProvider;

  private javax.inject.Provider<com.alrevo.run.mine.presenter.CardPresenter>
      presenterProvider;

  private dagger.MembersInjector<MineCardActivity> mineCardActivityMembersInjector;

  private MineCardActivityComponentImpl(Builder builder) {  
    // The assert runs only when assertions are enabled; build is the only caller and always passes
    // its own builder.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  private void initialize(final Builder builder) {  
    // Order matters: the presenter factory reads viewProvider and the members injector reads
    // presenterProvider. Swapping lines would pass null.
    this.viewProvider = com.alrevo.run.mine.activity.factory.CardInfoViewFactory.create(builder.module);
    // DoubleCheck caches the first CardPresenter, so repeated inject calls on this component share
    // one instance.
    this.presenterProvider = dagger.internal.DoubleCheck.provider(com.alrevo.run.mine.presenter.CardPresenterFactory.create(viewProvider));
    this.mineCardActivityMembersInjector = com.alrevo.run.mine.activity.MineCardActivityInjector.create(presenterProvider);
  }

  @Override
  public void inject(MineCardActivity activity) {
    mineCardActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private com.alrevo.run.mine.activity.factory.CardInfoModule module;
    
    private Builder() {
    }
    
    public MineCardActivityInjector build() {
      // If setModule was never called, this throws IllegalStateException with the CardInfoModule
      // class name.
      if (module == null) {
        throw new IllegalStateException(com.alrevo.run.mine.activity.factory.CardInfoModule.class.getCanonicalName() + " must be set");
      }
      return new MineCardActivityComponentImpl(this);
    }

    public Builder setModule(com.alrevo.run.mine.activity.factory.CardInfoModule module) {
      // A null module fails here with NullPointerException; a non-null one overwrites any earlier
      // value.
      this.module = dagger.internal.Preconditions.checkNotNull(module);
      return this;
    }
  }
}
