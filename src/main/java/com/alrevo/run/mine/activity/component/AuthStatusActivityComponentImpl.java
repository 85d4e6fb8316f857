package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.AuthStatusActivity;
import com.alrevo.run.mine.activity.factory.AuthStatusModule;
import com.alrevo.run.mine.contract.AuthStatusContract;
import com.alrevo.run.mine.presenter.AuthStatusPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each AuthStatusActivity an AuthStatusPresenter built on the view of the AuthStatusModule
 * module, into its presenter field. Instances come only through Builder, whose build rejects a
 * module that was never set.
 */
public final class AuthStatusActivityComponentImpl implements AuthStatusActivityInjector {
    private final AuthStatusModule module;

    private AuthStatusActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(AuthStatusActivity target) {
        target.presenter = new AuthStatusPresenter(module.getView());
    }

    public static final class Builder {
        private AuthStatusModule module;

        private Builder() {
        }

        public Builder module(AuthStatusModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public AuthStatusActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(AuthStatusModule.class.getCanonicalName() + " must be set");
            }
            return new AuthStatusActivityComponentImpl(this);
        }
    }
}
