package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.PersonalWalletActivity;
import com.alrevo.run.mine.activity.factory.WalletModule;
import com.alrevo.run.mine.contract.WalletContract;
import com.alrevo.run.mine.presenter.WalletPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each PersonalWalletActivity a WalletPresenter built on the view of the WalletModule
 * module, into its presenter field. Instances come only through Builder, whose build rejects a
 * module that was never set.
 */
public final class PersonalWalletActivityComponentImpl implements PersonalWalletActivityInjector {
    private final WalletModule module;

    private PersonalWalletActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(PersonalWalletActivity target) {
        target.presenter = new WalletPresenter(module.getView());
    }

    public static final class Builder {
        private WalletModule module;

        private Builder() {
        }

        public Builder module(WalletModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public PersonalWalletActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(WalletModule.class.getCanonicalName() + " must be set");
            }
            return new PersonalWalletActivityComponentImpl(this);
        }
    }
}
