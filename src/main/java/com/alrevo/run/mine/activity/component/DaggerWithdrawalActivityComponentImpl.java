package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.WithdrawalActivity;
import com.alrevo.run.mine.activity.factory.WithdrawalModule;
import com.alrevo.run.mine.contract.WithdrawalContract;
import com.alrevo.run.mine.presenter.WithdrawPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each WithdrawalActivity a WithdrawPresenter built on the view of the WithdrawalModule
 * module, into its presenter field. Instances come only through Builder, whose build rejects a
 * module that was never set.
 */
public final class DaggerWithdrawalActivityComponentImpl implements WithdrawalActivityInjector {
    private final WithdrawalModule module;

    private DaggerWithdrawalActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(WithdrawalActivity target) {
        target.presenter = new WithdrawPresenter(module.getView());
    }

    public static final class Builder {
        private WithdrawalModule module;

        private Builder() {
        }

        public Builder module(WithdrawalModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public WithdrawalActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(WithdrawalModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerWithdrawalActivityComponentImpl(this);
        }
    }
}
