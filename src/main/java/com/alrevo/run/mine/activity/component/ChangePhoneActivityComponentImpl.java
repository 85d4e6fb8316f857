package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.ChangePhoneActivity;
import com.alrevo.run.mine.activity.factory.GoalViewHolder;
import com.alrevo.run.mine.contract.TextContract;
import com.alrevo.run.mine.presenter.ValidCodePresenter;
import dagger.internal.Preconditions;

/**
 * Gives each ChangePhoneActivity a ValidCodePresenter built on the view of the GoalViewHolder
 * module, into its presenter field. Instances come only through Builder, whose build rejects a
 * holder that was never set.
 */
public final class ChangePhoneActivityComponentImpl implements ChangePhoneActivityInjector {
    private final GoalViewHolder module;

    private ChangePhoneActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(ChangePhoneActivity target) {
        target.presenter = new ValidCodePresenter(module.getView());
    }

    public static final class Builder {
        private GoalViewHolder module;

        private Builder() {
        }

        public Builder module(GoalViewHolder module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public ChangePhoneActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(GoalViewHolder.class.getCanonicalName() + " must be set");
            }
            return new ChangePhoneActivityComponentImpl(this);
        }
    }
}
