package com.alrevo.run.message.activity.component;

import com.alrevo.run.message.activity.ChatActivity;
import com.alrevo.run.message.activity.providers.MsgModule;
import com.alrevo.run.message.contract.MsgContract;
import com.alrevo.run.message.factories.MsgPresenterImpl;
import dagger.internal.Preconditions;

/**
 * Gives each ChatActivity a MsgPresenterImpl built on the view of the MsgModule, into
 * its mPresenter field. Instances come only through Builder, whose build rejects a module that was
 * never set.
 */
public final class ChatComponent implements ChatActivityInjector {
    private final MsgModule module;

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
        private MsgModule module;

        private Builder() {
        }

        public Builder msgModule(MsgModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public ChatActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(MsgModule.class.getCanonicalName() + " must be set");
            }
            return new ChatComponent(this);
        }
    }
}
