/*
 * RegistrationModule enters through Builder.module, and build passes the builder to the private
 * constructor after checking it. The constructor reads the module's view one time and gives
 * RegistrationActivityMembersInjector a lambda that builds a RegistrationPresenter around it.
 * inject only delegates to that injector, so every presenter made here wraps the same view.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.RegistrationActivity;
import com.alrevo.run.find.activity.RegistrationActivityMembersInjector;
import com.alrevo.run.find.activity.factory.RegistrationModule;
import com.alrevo.run.find.contract.RegistrationContract;
import com.alrevo.run.find.presenter.RegistrationPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each RegistrationActivity a RegistrationPresenter built on the view of the
 * RegistrationModule, through RegistrationActivityMembersInjector. Instances come only
 * through Builder, whose build rejects a module that was never set.
 */
public final class RegistrationComponentImpl implements RegistrationInjector {
    private final MembersInjector<RegistrationActivity> injector;

    private RegistrationComponentImpl(Builder builder) {
        // The module cannot be null here, because build checks it before calling this constructor.
        RegistrationContract.RegistrationView view = builder.module.getView();
        // The lambda is the presenter provider, and each get on it builds a new
        // RegistrationPresenter.
        injector = RegistrationActivityMembersInjector.create(() -> new RegistrationPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(RegistrationActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private RegistrationModule module;

        private Builder() {
        }

        public Builder module(RegistrationModule module) {
            // A null module throws a NullPointerException here, and calling this again replaces
            // the stored module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public RegistrationInjector build() {
            if (module == null) {
                throw new IllegalStateException(RegistrationModule.class.getCanonicalName() + " must be set");
            }
            // Each build call creates another component from the module the builder holds at that
            // moment.
            return new RegistrationComponentImpl(this);
        }
    }
}
