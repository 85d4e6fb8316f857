package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.DynamicDetailActivity;
import com.alrevo.run.mine.activity.factory.KeyViewHolder;
import com.alrevo.run.mine.contract.MomentContract;
import com.alrevo.run.mine.presenter.MomentPresenter2;
import dagger.internal.Preconditions;

/**
 * Gives each DynamicDetailActivity a MomentPresenter2 built on the view of the KeyViewHolder
 * module, into its presenter field. Instances come only through Builder, whose build rejects a
 * holder that was never set.
 */
public final class DynamicDetailActivityComponentImpl implements DynamicDetailActivityInjector {
    private final KeyViewHolder module;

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
        private KeyViewHolder module;

        private Builder() {
        }

        public Builder module(KeyViewHolder module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public DynamicDetailActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(KeyViewHolder.class.getCanonicalName() + " must be set");
            }
            return new DynamicDetailActivityComponentImpl(this);
        }
    }
}
