package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.UserInfoActivity;
import com.alrevo.run.mine.activity.factory.UserInfoModule;
import com.alrevo.run.mine.contract.UserInfoContract;
import com.alrevo.run.mine.presenter.MinePresenter;
import dagger.internal.Preconditions;

/**
 * Gives each UserInfoActivity a MinePresenter built on the view of the UserInfoModule,
 * into its presenter field. Instances come only through Builder, whose build rejects a module that
 * was never set.
 */
public final class DaggerUserInfoActivityComponentImpl implements UserInfoActivityInjector {
    private final UserInfoModule module;

    private DaggerUserInfoActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(UserInfoActivity target) {
        target.presenter = new MinePresenter(module.getView());
    }

    public static final class Builder {
        private UserInfoModule module;

        private Builder() {
        }

        public Builder module(UserInfoModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public UserInfoActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(UserInfoModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerUserInfoActivityComponentImpl(this);
        }
    }
}
