/*
 * The Builder keeps a TeamDetailModule set through setModule, and build checks it and hands the
 * builder to the private constructor. The constructor reads the module's view once and gives
 * RunningTeamFragment_MembersInjector a lambda that builds a TeamPresenter on it. inject only
 * forwards fragments to that injector, so each presenter is tied to the view read at build.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.factory.TeamDetailModule;
import com.alrevo.run.find.contract.TeamDetailContract;
import com.alrevo.run.find.presenter.TeamPresenter;
import com.alrevo.run.ui.discovery.RunningTeamFragment;
import com.alrevo.run.ui.discovery.RunningTeamFragment_MembersInjector;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each RunningTeamFragment a TeamPresenter built on the view of the TeamDetailModule
 * module, through RunningTeamFragment_MembersInjector. Instances come only through Builder, whose build
 * rejects a module that was never set.
 */
public final class RunningTeamFragmentComponentImpl implements RunningTeamFragmentInjector {
    private final MembersInjector<RunningTeamFragment> injector;

    private RunningTeamFragmentComponentImpl(Builder builder) {
        // The view is read once here; the lambda below captures this local, not the module.
        TeamDetailContract.TeamDetailView view = builder.module.getView();
        // Each get on this lambda makes a new TeamPresenter; none is kept between calls.
        injector = RunningTeamFragment_MembersInjector.create(() -> new TeamPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(RunningTeamFragment target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamDetailModule module;

        private Builder() {
        }

        public Builder setModule(TeamDetailModule module) {
            // A null module throws a NullPointerException here, and a second call overwrites the
            // first module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public RunningTeamFragmentInjector build() {
            // Because setModule refuses null, this check catches only a module that was never set.
            if (module == null) {
                throw new IllegalStateException(TeamDetailModule.class.getCanonicalName() + " must be set");
            }
            return new RunningTeamFragmentComponentImpl(this);
        }
    }
}
