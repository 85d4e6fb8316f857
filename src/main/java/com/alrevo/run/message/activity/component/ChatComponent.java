package com.alrevo.run.message.activity.component;

import com.alrevo.run.message.activity.ChatActivity;
import com.alrevo.run.message.activity.providers.MsgViewHolder;
import com.alrevo.run.message.contract.MsgContract;
import com.alrevo.run.message.factories.MsgPresenterImpl;
import dagger.internal.Preconditions;

/**
 * Gives each ChatActivity a MsgPresenterImpl built on the view of the MsgViewHolder module, into
 * its mPresenter field. Instances come only through Builder, whose build rejects a holder that was
 * never set.
 */
public final class ChatComponent implements ChatActivityListener {
    private final MsgViewHolder module;

    private ChatComponent(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(ChatActivity target) {
        target.mPresenter = new MsgPresenterImpl(module.provideView());
    }

    public static final class Builder {
        private MsgViewHolder module;

        private Builder() {
        }

        public Builder msgViewHolder(MsgViewHolder module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public ChatActivityListener build() {
            if (module == null) {
                throw new IllegalStateException(MsgViewHolder.class.getCanonicalName() + " must be set");
            }
            return new ChatComponent(this);
        }
    }
}
