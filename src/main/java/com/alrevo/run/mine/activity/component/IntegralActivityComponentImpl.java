package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.IntegralActivity;
import com.alrevo.run.mine.activity.factory.IntegralModule;
import com.alrevo.run.mine.contract.IntegralContract;
import com.alrevo.run.mine.presenter.IntegralPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each IntegralActivity an IntegralPresenter built on the view of the IntegralModule,
 * into its mPresenter field. Instances come only through Builder, whose build rejects a module
 * that was never set.
 */
public final class IntegralActivityComponentImpl implements IntegralActivityInjector {
    private final IntegralModule module;

    private IntegralActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(IntegralActivity target) {
        target.mPresenter = new IntegralPresenter(module.getView());
    }

    public static final class Builder {
        private IntegralModule module;

        private Builder() {
        }

        public Builder integralModule(IntegralModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public IntegralActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(IntegralModule.class.getCanonicalName() + " must be set");
            }
            return new IntegralActivityComponentImpl(this);
        }
    }
}
