/*
 * Wires an UploadIdentityCardActivity by building a new IdentityCardPresenter on the view that the
 * module supplies. Callers set the module on Builder, then call build, then call inject for each
 * activity. The component holds the module for its whole life.
 */
package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.UploadIdentityCardActivity;
import com.alrevo.run.mine.activity.factory.IdentityCardModule;
import com.alrevo.run.mine.contract.IdentityCardContract;
import com.alrevo.run.mine.presenter.IdentityCardPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each UploadIdentityCardActivity an IdentityCardPresenter built on the view of the
 * IdentityCardModule, into its presenter field. Instances come only through Builder, whose
 * build rejects a module that was never set.
 */
public final class DaggerUploadIdentityCardActivityComponentImpl implements UploadIdentityCardActivityInjector {
    private final IdentityCardModule module;

    private DaggerUploadIdentityCardActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(UploadIdentityCardActivity target) {
        // Each inject call builds a separate presenter, so two activities never share one, though
        // both are built on the same module.
        target.presenter = new IdentityCardPresenter(module.getView());
    }

    public static final class Builder {
        private IdentityCardModule module;

        private Builder() {
        }

        public Builder module(IdentityCardModule module) {
            // checkNotNull throws on null, so a null field can only mean module was never called;
            // calling it again replaces the earlier module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public UploadIdentityCardActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(IdentityCardModule.class.getCanonicalName() + " must be set");
            }
            // The module is read once, here; calling module again on this Builder later leaves
            // components already built unchanged.
            return new DaggerUploadIdentityCardActivityComponentImpl(this);
        }
    }
}
