package com.alrevo.run.message.activity.component;

import com.alrevo.run.message.activity.providers.FansModule;
import com.alrevo.run.message.chatedit.FansFragment;
import com.alrevo.run.message.contract.FansContract;
import com.alrevo.run.message.factories.FollowPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each FansFragment a FollowPresenter built on the view of the FansModule, into
 * its presenter field. Instances come only through Builder, whose build rejects a module that was
 * never set.
 */
public final class FansFragmentComponent {
    private final FansModule module;

    private FansFragmentComponent(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(FansFragment target) {
        target.presenter = new FollowPresenter(module.provideView());
    }

    public static final class Builder {
        private FansModule module;

        private Builder() {
        }

        public Builder fansModule(FansModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public FansFragmentComponent build() {
            if (module == null) {
                throw new IllegalStateException(FansModule.class.getCanonicalName() + " must be set");
            }
            return new FansFragmentComponent(this);
        }
    }
}
