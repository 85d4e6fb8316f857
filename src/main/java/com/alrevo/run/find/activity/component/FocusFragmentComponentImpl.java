/*
 * build calls the private constructor, which reads the module's view once, and every presenter the
 * provider makes is tied to that view. inject gives each fragment to the injector set up there,
 * and one injector handles all of them.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.factory.OfficialEventModule;
import com.alrevo.run.find.contract.OfficialEventContract;
import com.alrevo.run.find.presenter.FriendsPresenter;
import com.alrevo.run.find.ui.action.FocusFragment_MembersInjector;
import com.alrevo.run.find.ui.action.FocusFragment;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each FocusFragment a FriendsPresenter built on the view of the OfficialEventModule
 * module, through FocusFragment_MembersInjector. Instances come only through Builder, whose build rejects a
 * module that was never set.
 */
public final class FocusFragmentComponentImpl implements FocusFragmentInjector {
    private final MembersInjector<FocusFragment> injector;

    private FocusFragmentComponentImpl(Builder builder) {
        // The module's view is fetched only here, so the module must provide it before build is
        // called.
        OfficialEventContract.OfficialEventView view = builder.module.getView();
        // The provider makes a new presenter on each get, and all of them share the captured view.
        injector = FocusFragment_MembersInjector.create(() -> new FriendsPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(FocusFragment target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private OfficialEventModule module;

        /**
         * The constructor is private, so builder() is the only entry point.
         */
        private Builder() {
        }

        public Builder setModule(OfficialEventModule module) {
            // A null module throws here at once; build's check covers only a setter that was never
            // called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public FocusFragmentInjector build() {
            if (module == null) {
                throw new IllegalStateException(OfficialEventModule.class.getCanonicalName() + " must be set");
            }
            return new FocusFragmentComponentImpl(this);
        }
    }
}
