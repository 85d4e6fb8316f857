/*
 * The module's view is read once, when build runs the private constructor, and every presenter the
 * provider makes is built on that view. inject passes each fragment to the injector made in the
 * constructor, and that one injector serves all of them.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.factory.ActionModule;
import com.alrevo.run.find.contract.ActionContract;
import com.alrevo.run.find.presenter.DiscoveryActionPresenter;
import com.alrevo.run.find.ui.action.ActionFragment;
import com.alrevo.run.find.ui.action.ActionFragment_MembersInjector;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each ActionFragment a DiscoveryActionPresenter built on the view of the ActionModule
 * module, through ActionFragment_MembersInjector. Instances come only through Builder, whose build rejects a
 * module that was never set.
 */
public final class ActionFragmentComponentImpl implements ActionFragmentInjector {
    private final MembersInjector<ActionFragment> injector;

    private ActionFragmentComponentImpl(Builder builder) {
        // The module must hold its view by the time build runs, because the view is read only
        // here.
        ActionContract.ActionView view = builder.module.getView();
        // The lambda is the presenter provider: each get makes a new presenter, and none is
        // cached.
        injector = ActionFragment_MembersInjector.create(() -> new DiscoveryActionPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(ActionFragment target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private ActionModule module;

        private Builder() {
        }

        public Builder actionModule(ActionModule module) {
            // checkNotNull throws at once on null, so a null module fails here rather than in
            // build.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public ActionFragmentInjector build() {
            if (module == null) {
                throw new IllegalStateException(ActionModule.class.getCanonicalName() + " must be set");
            }
            return new ActionFragmentComponentImpl(this);
        }
    }
}
