/*
 * The Builder keeps one GambitModule, and build passes the builder to the private constructor.
 * That constructor reads the module's view once and gives GambitDetailActivityMembersInjector a
 * lambda that builds a MomentPresenter on that view. Each inject call only forwards to that
 * injector, so every presenter this component creates shares the view read at build time.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.GambitDetailActivity;
import com.alrevo.run.find.activity.GambitDetailActivityMembersInjector;
import com.alrevo.run.find.activity.factory.GambitModule;
import com.alrevo.run.find.contract.GambitContract;
import com.alrevo.run.find.presenter.MomentPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each GambitDetailActivity a MomentPresenter built on the view of the GambitModule
 * module, through GambitDetailActivityMembersInjector. Instances come only through Builder, whose
 * build rejects a module that was never set.
 */
public final class GambitDetailComponentImpl implements GambitDetailInjector {
    private final MembersInjector<GambitDetailActivity> injector;

    private GambitDetailComponentImpl(Builder builder) {
        // The module cannot be null here, because build checks it before calling this constructor.
        GambitContract.GambitView view = builder.module.getView();
        // This lambda acts as the provider, and each get on it makes a new MomentPresenter;
        // nothing caches one.
        injector = GambitDetailActivityMembersInjector.create(() -> new MomentPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(GambitDetailActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private GambitModule module;

        private Builder() {
        }

        public Builder setModule(GambitModule module) {
            // A null module fails here at once with a NullPointerException, and a second call
            // replaces the earlier module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public GambitDetailInjector build() {
            if (module == null) {
                throw new IllegalStateException(GambitModule.class.getCanonicalName() + " must be set");
            }
            return new GambitDetailComponentImpl(this);
        }
    }
}
