package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.DataSetActivity;
import com.alrevo.run.mine.activity.factory.MomentUploadModule;
import com.alrevo.run.mine.contract.MomentUploadContract;
import com.alrevo.run.mine.presenter.ProfilePresenter;
import dagger.internal.Preconditions;

/**
 * Gives each DataSetActivity a ProfilePresenter built on the view of the MomentUploadModule,
 * into its presenter field. Instances come only through Builder, whose build rejects a module that
 * was never set.
 */
public final class DataSetActivityComponentImpl implements DataSetActivityInjector {
    private final MomentUploadModule module;

    private DataSetActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(DataSetActivity target) {
        target.presenter = new ProfilePresenter(module.getView());
    }

    public static final class Builder {
        private MomentUploadModule module;

        private Builder() {
        }

        public Builder module(MomentUploadModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public DataSetActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(MomentUploadModule.class.getCanonicalName() + " must be set");
            }
            return new DataSetActivityComponentImpl(this);
        }
    }
}
