package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.PublishDynamicActivity;
import com.alrevo.run.mine.activity.factory.DynamicModule;
import com.alrevo.run.mine.contract.DynamicContract;
import com.alrevo.run.mine.presenter.PublishDynamicPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each PublishDynamicActivity a PublishDynamicPresenter built on the view of the
 * DynamicModule, into its presenter field. Instances come only through Builder, whose
 * build rejects a module that was never set.
 */
public final class PublishDynamicActivityComponentImpl implements PublishDynamicActivityInjector {
    private final DynamicModule module;

    private PublishDynamicActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(PublishDynamicActivity target) {
        target.presenter = new PublishDynamicPresenter(module.getView());
    }

    public static final class Builder {
        private DynamicModule module;

        private Builder() {
        }

        public Builder module(DynamicModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public PublishDynamicActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(DynamicModule.class.getCanonicalName() + " must be set");
            }
            return new PublishDynamicActivityComponentImpl(this);
        }
    }
}
