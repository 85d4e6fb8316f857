package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.BindCardActivity;
import com.alrevo.run.mine.activity.factory.ContactViewHolder;
import com.alrevo.run.mine.contract.BindCardContract;
import com.alrevo.run.mine.presenter.BindCardPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each BindCardActivity a BindCardPresenter built on the view of the ContactViewHolder
 * module, into its mPresenter field. Instances come only through Builder, whose build rejects a
 * holder that was never set.
 */
public final class BindCardActivityComponentImpl implements BindCardActivityInjector {
    private final ContactViewHolder module;

    private BindCardActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(BindCardActivity target) {
        target.mPresenter = new BindCardPresenter(module.getView());
    }

    public static final class Builder {
        private ContactViewHolder module;

        private Builder() {
        }

        public Builder module(ContactViewHolder module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public BindCardActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(ContactViewHolder.class.getCanonicalName() + " must be set");
            }
            return new BindCardActivityComponentImpl(this);
        }
    }
}
