package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.BindCardActivity;
import com.alrevo.run.mine.activity.factory.BindCardModule;
import com.alrevo.run.mine.contract.BindCardContract;
import com.alrevo.run.mine.presenter.BindCardPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each BindCardActivity a BindCardPresenter built on the view of the BindCardModule
 * module, into its mPresenter field. Instances come only through Builder, whose build rejects a
 * module that was never set.
 */
public final class BindCardActivityComponentImpl implements BindCardActivityInjector {
    private final BindCardModule module;

    private BindCardActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(BindCardActivity target) {
        target.mPresenter = new BindCardPresenter(module.getView());
    }

    public static final class Builder {
        private BindCardModule module;

        private Builder() {
        }

        public Builder module(BindCardModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public BindCardActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(BindCardModule.class.getCanonicalName() + " must be set");
            }
            return new BindCardActivityComponentImpl(this);
        }
    }
}
