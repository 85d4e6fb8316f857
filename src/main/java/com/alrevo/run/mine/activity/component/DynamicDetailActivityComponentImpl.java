package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.DynamicDetailActivity;
import com.alrevo.run.mine.activity.factory.MomentModule;
import com.alrevo.run.mine.contract.MomentContract;
import com.alrevo.run.mine.presenter.MomentPresenter2;
import dagger.internal.Preconditions;

/**
 * Gives each DynamicDetailActivity a MomentPresenter2 built on the view of the MomentModule
 * module, into its presenter field. Instances come only through Builder, whose build rejects a
 * module that was never set.
 */
public final class DynamicDetailActivityComponentImpl implements DynamicDetailActivityInjector {
    private final MomentModule module;

    private DynamicDetailActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(DynamicDetailActivity target) {
        target.presenter = new MomentPresenter2(module.getView());
    }

    public static final class Builder {
        private MomentModule module;

        private Builder() {
        }

        public Builder module(MomentModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public DynamicDetailActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(MomentModule.class.getCanonicalName() + " must be set");
            }
            return new DynamicDetailActivityComponentImpl(this);
        }
    }
}
