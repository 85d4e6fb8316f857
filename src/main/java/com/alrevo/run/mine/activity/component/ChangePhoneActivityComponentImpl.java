package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.ChangePhoneActivity;
import com.alrevo.run.mine.activity.factory.TextModule;
import com.alrevo.run.mine.contract.TextContract;
import com.alrevo.run.mine.presenter.ValidCodePresenter;
import dagger.internal.Preconditions;

/**
 * Gives each ChangePhoneActivity a ValidCodePresenter built on the view of the TextModule
 * module, into its presenter field. Instances come only through Builder, whose build rejects a
 * module that was never set.
 */
public final class ChangePhoneActivityComponentImpl implements ChangePhoneActivityInjector {
    private final TextModule module;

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
        private TextModule module;

        private Builder() {
        }

        public Builder module(TextModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public ChangePhoneActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(TextModule.class.getCanonicalName() + " must be set");
            }
            return new ChangePhoneActivityComponentImpl(this);
        }
    }
}
