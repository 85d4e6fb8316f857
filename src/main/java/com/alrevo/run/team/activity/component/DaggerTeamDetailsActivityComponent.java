/*
 * Turns the module into a view provider, then gives TeamDetailsActivity_Injector a lambda that
 * builds a new TeamDetailsPresenter on each get, from the view cast to View2. inject passes each
 * target to that injector. The only way in is builder, then teamDetailsModule, then build.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.TeamDetailsActivity;
import com.alrevo.run.team.activity.TeamDetailsActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamDetailsViewFactory;
import com.alrevo.run.team.activity.factory.TeamDetailsModule;
import com.alrevo.run.team.contract.TeamDetailsContract;
import com.alrevo.run.team.presenter.TeamDetailsPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each TeamDetailsActivity a TeamDetailsPresenter built on the view of the
 * TeamDetailsModule, through TeamDetailsActivity_Injector. Instances come only
 * through Builder, whose build rejects a module that was never set.
 */
public final class DaggerTeamDetailsActivityComponent {
    private final MembersInjector<TeamDetailsActivity> injector;

    private DaggerTeamDetailsActivityComponent(Builder builder) {
        Provider<TeamDetailsContract.View> viewProvider = TeamDetailsViewFactory.create(builder.module);
        // The view must implement TeamDetailsContract.View2 as well, or the cast throws
        // ClassCastException when a presenter is made. Each get asks viewProvider again.
        injector = TeamDetailsActivity_Injector.create(() -> new TeamDetailsPresenter((TeamDetailsContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(TeamDetailsActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamDetailsModule module;

        private Builder() {
        }

        public Builder teamDetailsModule(TeamDetailsModule module) {
            // Rejects null here, so build only has to catch the setter never being called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public DaggerTeamDetailsActivityComponent build() {
            // The field stays null until teamDetailsModule is called, so skipping that call ends
            // here.
            if (module == null) {
                throw new IllegalStateException(TeamDetailsModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerTeamDetailsActivityComponent(this);
        }
    }
}
