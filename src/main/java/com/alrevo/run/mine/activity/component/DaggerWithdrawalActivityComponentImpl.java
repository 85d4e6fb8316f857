package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.WithdrawalActivity;
import com.alrevo.run.mine.activity.factory.BannerViewHolder;
import com.alrevo.run.mine.contract.WithdrawalContract;
import com.alrevo.run.mine.presenter.WithdrawPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each WithdrawalActivity a WithdrawPresenter built on the view of the BannerViewHolder
 * module, into its presenter field. Instances come only through Builder, whose build rejects a
 * holder that was never set.
 */
public final class DaggerWithdrawalActivityComponentImpl implements WithdrawalActivityInjector {
    private final BannerViewHolder module;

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
        private BannerViewHolder module;

        private Builder() {
        }

        public Builder module(BannerViewHolder module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public WithdrawalActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(BannerViewHolder.class.getCanonicalName() + " must be set");
            }
            return new DaggerWithdrawalActivityComponentImpl(this);
        }
    }
}
