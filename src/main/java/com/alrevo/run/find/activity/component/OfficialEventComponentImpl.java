/*
 * The builder's discoveryActionListModule setter stores the module, and build passes the builder
 * to the private constructor. The constructor reads the module's view once and hands
 * OfficialEventActivityMembersInjector a lambda that makes an OfficialEventPresenter on that view.
 * Each inject call goes through that one injector, so the presenters share the view read when the
 * component was built.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.OfficialEventActivity;
import com.alrevo.run.find.activity.OfficialEventActivityMembersInjector;
import com.alrevo.run.find.activity.factory.DiscoveryActionListModule;
import com.alrevo.run.find.contract.DiscoveryActionListContract;
import com.alrevo.run.find.presenter.OfficialEventPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each OfficialEventActivity an OfficialEventPresenter built on the view of the
 * DiscoveryActionListModule, through OfficialEventActivityMembersInjector. Instances
 * come only through Builder, whose build rejects a module that was never set.
 */
public final class OfficialEventComponentImpl implements OfficialEventInjector {
    /**
     * This field is assigned once in the constructor and used for every inject call on this
     * component.
     */
    private final MembersInjector<OfficialEventActivity> injector;

    private OfficialEventComponentImpl(Builder builder) {
        DiscoveryActionListContract.DiscoveryActionListView view = builder.module.getView();
        // Each get on this lambda creates a separate OfficialEventPresenter, and all of them
        // receive the same captured view.
        injector = OfficialEventActivityMembersInjector.create(() -> new OfficialEventPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(OfficialEventActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private DiscoveryActionListModule module;

        private Builder() {
        }

        public Builder discoveryActionListModule(DiscoveryActionListModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public OfficialEventInjector build() {
            // The setter refuses null, so this check fails only for a builder on which the setter
            // was never called.
            if (module == null) {
                throw new IllegalStateException(DiscoveryActionListModule.class.getCanonicalName() + " must be set");
            }
            return new OfficialEventComponentImpl(this);
        }
    }
}
