/*
 * Builder keeps the DiscoveryActionDetailModule passed to discoveryActionDetailModule; build
 * checks it and calls the private constructor. The constructor reads the module's view once and
 * gives OfficialActionActivityMembersInjector a lambda that creates an OfficialActionPresenter on
 * it. inject only forwards to that injector, so every presenter from this component shares one
 * view.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.OfficialActionActivity;
import com.alrevo.run.find.activity.OfficialActionActivityMembersInjector;
import com.alrevo.run.find.activity.factory.DiscoveryActionDetailModule;
import com.alrevo.run.find.contract.DiscoveryActionDetailContract;
import com.alrevo.run.find.presenter.OfficialActionPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each OfficialActionActivity an OfficialActionPresenter built on the view of the
 * DiscoveryActionDetailModule, through OfficialActionActivityMembersInjector. Instances
 * come only through Builder, whose build rejects a module that was never set.
 */
public final class OfficialActionComponentImpl implements OfficialActionInjector {
    private final MembersInjector<OfficialActionActivity> injector;

    private OfficialActionComponentImpl(Builder builder) {
        DiscoveryActionDetailContract.DiscoveryActionDetailView view = builder.module.getView();
        // No presenter is cached: each get on this lambda makes a new OfficialActionPresenter.
        injector = OfficialActionActivityMembersInjector.create(() -> new OfficialActionPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(OfficialActionActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private DiscoveryActionDetailModule module;

        private Builder() {
        }

        public Builder discoveryActionDetailModule(DiscoveryActionDetailModule module) {
            // Null is rejected here with a NullPointerException, and a second call overwrites the
            // first module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public OfficialActionInjector build() {
            // This catches a builder whose setter was never called, before the constructor could
            // read a view from a null module.
            if (module == null) {
                throw new IllegalStateException(DiscoveryActionDetailModule.class.getCanonicalName() + " must be set");
            }
            return new OfficialActionComponentImpl(this);
        }
    }
}
