/*
 * build runs the private constructor, which reads the module's view a single time. Each presenter
 * the provider makes shares that view, and inject passes each fragment to the one injector stored
 * from the constructor.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.factory.CountryRankModule;
import com.alrevo.run.find.contract.CountryRankContract;
import com.alrevo.run.find.presenter.CountryRankPresenter;
import com.alrevo.run.find.ui.action.CountryRankFragment;
import com.alrevo.run.find.ui.action.CountryRankFragment_MembersInjector;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each CountryRankFragment a CountryRankPresenter built on the view of the
 * CountryRankModule, through CountryRankFragment_MembersInjector. Instances come only through
 * Builder, whose build rejects a module that was never set.
 */
public final class CountryRankFragmentComponentImpl implements CountryRankFragmentInjector {
    private final MembersInjector<CountryRankFragment> injector;

    private CountryRankFragmentComponentImpl(Builder builder) {
        // The view is taken from the module here and nowhere else, so the module must already hold
        // it when build is called.
        CountryRankContract.CountryRankView view = builder.module.getView();
        // Each get on this provider builds a fresh presenter on the captured view; nothing is kept
        // between gets.
        injector = CountryRankFragment_MembersInjector.create(() -> new CountryRankPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(CountryRankFragment target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private CountryRankModule module;

        /**
         * The constructor is private, so builder() is the only way to get a Builder.
         */
        private Builder() {
        }

        public Builder setModule(CountryRankModule module) {
            // A null argument throws right here, so the later check in build only catches a setter
            // that was never called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public CountryRankFragmentInjector build() {
            if (module == null) {
                throw new IllegalStateException(CountryRankModule.class.getCanonicalName() + " must be set");
            }
            return new CountryRankFragmentComponentImpl(this);
        }
    }
}
