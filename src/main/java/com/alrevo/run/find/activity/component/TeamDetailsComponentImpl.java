/*
 * Builder keeps the TeamJoinModule passed to teamJoinModule, and build checks it and calls the
 * private constructor. The constructor takes the module's view once and gives
 * TeamDetailsActivityNewInjector a lambda that creates a TeamJoinPresenter on it. Each inject call
 * only delegates to that injector, so every presenter it gets shares the view captured at build.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.factory.TeamJoinModule;
import com.alrevo.run.find.contract.TeamJoinContract;
import com.alrevo.run.find.presenter.TeamJoinPresenter;
import com.alrevo.run.ui.activity.TeamDetailsActivityNew;
import com.alrevo.run.ui.activity.TeamDetailsActivityNewInjector;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each TeamDetailsActivityNew a TeamJoinPresenter built on the view of the
 * TeamJoinModule, through TeamDetailsActivityNewInjector. Instances come only through
 * Builder, whose build rejects a module that was never set.
 */
public final class TeamDetailsComponentImpl implements TeamDetailsInjector {
    private final MembersInjector<TeamDetailsActivityNew> injector;

    private TeamDetailsComponentImpl(Builder builder) {
        // The module cannot be null here, because build checked it before calling this
        // constructor.
        TeamJoinContract.TeamJoinView view = builder.module.getView();
        // The lambda acts as the provider, and each get on it makes a new TeamJoinPresenter.
        injector = TeamDetailsActivityNewInjector.create(() -> new TeamJoinPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(TeamDetailsActivityNew target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamJoinModule module;

        private Builder() {
        }

        public Builder teamJoinModule(TeamJoinModule module) {
            // Null is rejected here with a NullPointerException, and calling this again replaces
            // the stored module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TeamDetailsInjector build() {
            if (module == null) {
                throw new IllegalStateException(TeamJoinModule.class.getCanonicalName() + " must be set");
            }
            // One builder can produce several components, and each reads the module held at that
            // call.
            return new TeamDetailsComponentImpl(this);
        }
    }
}
