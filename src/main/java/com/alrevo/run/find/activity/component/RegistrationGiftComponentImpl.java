/*
 * Builder stores the RegistrationGiftModule given to registrationGiftModule, and build checks it
 * before calling the private constructor. The constructor reads the module's view once and gives
 * RegistrationGiftActivityMembersInjector a lambda that creates a RegistrationGiftPresenter with
 * it. Each inject call only goes through that injector, so all presenters from one component share
 * that one view.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.RegistrationGiftActivity;
import com.alrevo.run.find.activity.RegistrationGiftActivityMembersInjector;
import com.alrevo.run.find.activity.factory.RegistrationGiftModule;
import com.alrevo.run.find.contract.RegistrationGiftContract;
import com.alrevo.run.find.presenter.RegistrationGiftPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each RegistrationGiftActivity a RegistrationGiftPresenter built on the view of the
 * RegistrationGiftModule, through RegistrationGiftActivityMembersInjector. Instances
 * come only through Builder, whose build rejects a module that was never set.
 */
public final class RegistrationGiftComponentImpl implements RegistrationGiftInjector {
    /**
     * This field is fixed at construction and shared by every inject call made on this component.
     */
    private final MembersInjector<RegistrationGiftActivity> injector;

    private RegistrationGiftComponentImpl(Builder builder) {
        RegistrationGiftContract.RegistrationGiftView view = builder.module.getView();
        // This lambda caches nothing: each get on it makes a new RegistrationGiftPresenter on the
        // captured view.
        injector = RegistrationGiftActivityMembersInjector.create(() -> new RegistrationGiftPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(RegistrationGiftActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private RegistrationGiftModule module;

        private Builder() {
        }

        public Builder registrationGiftModule(RegistrationGiftModule module) {
            // Null fails here at once with Dagger's NullPointerException rather than later, inside
            // build or inject.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public RegistrationGiftInjector build() {
            // This fails only for a builder on which registrationGiftModule was never called.
            if (module == null) {
                throw new IllegalStateException(RegistrationGiftModule.class.getCanonicalName() + " must be set");
            }
            return new RegistrationGiftComponentImpl(this);
        }
    }
}
