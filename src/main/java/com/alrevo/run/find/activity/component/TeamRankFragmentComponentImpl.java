/*
 * The Builder keeps the TeamRankModule given to setModule, and build checks it and passes the
 * builder to the private constructor. The constructor reads the module's view once and gives
 * TeamRankFragment_MembersInjector a lambda that makes a TeamRankPresenter on it. Each inject call
 * just goes through that injector, so the presenters share the captured view.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.factory.TeamRankModule;
import com.alrevo.run.find.contract.TeamRankContract;
import com.alrevo.run.find.presenter.TeamRankPresenter;
import com.alrevo.run.ui.discovery.TeamRankFragment_MembersInjector;
import com.alrevo.run.ui.discovery.TeamRankFragment;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each TeamRankFragment a TeamRankPresenter built on the view of the TeamRankModule
 * module, through TeamRankFragment_MembersInjector. Instances come only through Builder, whose build rejects
 * a module that was never set.
 */
public final class TeamRankFragmentComponentImpl implements TeamRankFragmentInjector {
    private final MembersInjector<TeamRankFragment> injector;

    private TeamRankFragmentComponentImpl(Builder builder) {
        // The module cannot be null here, because build checks it first.
        TeamRankContract.TeamRankView view = builder.module.getView();
        // Each get on this lambda creates a separate TeamRankPresenter, and all of them are given
        // the same view object.
        injector = TeamRankFragment_MembersInjector.create(() -> new TeamRankPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(TeamRankFragment target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamRankModule module;

        private Builder() {
        }

        public Builder setModule(TeamRankModule module) {
            // Dagger's checkNotNull throws a NullPointerException for null, and a second call
            // replaces the first module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TeamRankFragmentInjector build() {
            if (module == null) {
                throw new IllegalStateException(TeamRankModule.class.getCanonicalName() + " must be set");
            }
            // Each build call makes a new component from the module the builder holds at that
            // moment.
            return new TeamRankFragmentComponentImpl(this);
        }
    }
}
