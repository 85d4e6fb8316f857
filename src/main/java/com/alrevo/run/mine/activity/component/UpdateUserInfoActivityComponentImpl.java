package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.UpdateUserInfoActivity;
import com.alrevo.run.mine.activity.factory.ProfileUpdateModule;
import com.alrevo.run.mine.contract.ProfileUpdateContract;
import com.alrevo.run.mine.presenter.DataSetPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each UpdateUserInfoActivity a DataSetPresenter built on the view of the ProfileUpdateModule
 * module, into its presenter field. Instances come only through Builder, whose build rejects a
 * module that was never set.
 */
public final class UpdateUserInfoActivityComponentImpl implements UpdateUserInfoActivityInjector {
    private final ProfileUpdateModule module;

    private UpdateUserInfoActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(UpdateUserInfoActivity target) {
        target.presenter = new DataSetPresenter(module.getView());
    }

    public static final class Builder {
        private ProfileUpdateModule module;

        private Builder() {
        }

        public Builder module(ProfileUpdateModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public UpdateUserInfoActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(ProfileUpdateModule.class.getCanonicalName() + " must be set");
            }
            return new UpdateUserInfoActivityComponentImpl(this);
        }
    }
}
