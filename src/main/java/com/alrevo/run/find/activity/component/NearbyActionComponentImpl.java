/*
 * NearbyActionModule reaches the component only through Builder.setModule and build. The private
 * constructor reads the module's view a single time and passes NearbyActionActivityMembersInjector
 * a lambda that wraps that view in a NearbyActionPresenter. inject only forwards to that injector,
 * so each presenter is bound to the view read at build.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.NearbyActionActivity;
import com.alrevo.run.find.activity.NearbyActionActivityMembersInjector;
import com.alrevo.run.find.activity.factory.NearbyActionModule;
import com.alrevo.run.find.contract.NearbyActionContract;
import com.alrevo.run.find.presenter.NearbyActionPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each NearbyActionActivity a NearbyActionPresenter built on the view of the
 * NearbyActionModule, through NearbyActionActivityMembersInjector. Instances come only
 * through Builder, whose build rejects a module that was never set.
 */
public final class NearbyActionComponentImpl implements NearbyActionInjector {
    private final MembersInjector<NearbyActionActivity> injector;

    private NearbyActionComponentImpl(Builder builder) {
        // The view is taken from the module once, here, and not on each injection.
        NearbyActionContract.NearbyActionView view = builder.module.getView();
        injector = NearbyActionActivityMembersInjector.create(() -> new NearbyActionPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(NearbyActionActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private NearbyActionModule module;

        private Builder() {
        }

        public Builder setModule(NearbyActionModule module) {
            // Dagger's checkNotNull throws a NullPointerException for null, so the module can be
            // null only if this method was never called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * One builder may build several components, and each reads the module held at the moment
         * of that call.
         */
        public NearbyActionInjector build() {
            if (module == null) {
                throw new IllegalStateException(NearbyActionModule.class.getCanonicalName() + " must be set");
            }
            return new NearbyActionComponentImpl(this);
        }
    }
}
