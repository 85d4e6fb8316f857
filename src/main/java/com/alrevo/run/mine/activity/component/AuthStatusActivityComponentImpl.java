package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.AuthStatusActivity;
import com.alrevo.run.mine.activity.factory.CardViewHolder;
import com.alrevo.run.mine.contract.AuthStatusContract;
import com.alrevo.run.mine.presenter.AuthStatusPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each AuthStatusActivity an AuthStatusPresenter built on the view of the CardViewHolder
 * module, into its presenter field. Instances come only through Builder, whose build rejects a
 * holder that was never set.
 */
public final class AuthStatusActivityComponentImpl implements AuthStatusActivityInjector {
    private final CardViewHolder module;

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
        private CardViewHolder module;

        private Builder() {
        }

        public Builder module(CardViewHolder module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public AuthStatusActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(CardViewHolder.class.getCanonicalName() + " must be set");
            }
            return new AuthStatusActivityComponentImpl(this);
        }
    }
}
