package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.AuthInfoActivity;
import com.alrevo.run.mine.activity.factory.AuthInfoModule;
import com.alrevo.run.mine.contract.AuthInfoContract;
import com.alrevo.run.mine.presenter.AuthInfoPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each AuthInfoActivity an AuthInfoPresenter built on the view of the AuthInfoModule
 * module, into its presenter field. Instances come only through Builder, whose build rejects a
 * module that was never set.
 */
public final class AuthInfoActivityComponentImpl implements AuthInfoActivityInjector {
    private final AuthInfoModule module;

    private AuthInfoActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(AuthInfoActivity target) {
        target.presenter = new AuthInfoPresenter(module.getView());
    }

    public static final class Builder {
        private AuthInfoModule module;

        private Builder() {
        }

        public Builder module(AuthInfoModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public AuthInfoActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(AuthInfoModule.class.getCanonicalName() + " must be set");
            }
            return new AuthInfoActivityComponentImpl(this);
        }
    }
}
