/*
 * Produces an injector that gives TeamInfoActivity a TeamDetailPresenter built on a
 * TeamJoinModule's view. Unlike its sibling builders, the setter here is named module(...). The
 * constructor chains the module through TeamJoinViewFactory into a lambda, and inject hands each
 * activity to TeamInfoActivity_Injector.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.TeamInfoActivity;
import com.alrevo.run.team.activity.TeamInfoActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamJoinViewFactory;
import com.alrevo.run.team.activity.factory.TeamJoinModule;
import com.alrevo.run.team.contract.TeamJoinContract;
import com.alrevo.run.team.presenter.TeamDetailPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each TeamInfoActivity a TeamDetailPresenter built on the view of the TeamJoinModule
 * module, through TeamInfoActivity_Injector. Instances come only through Builder, whose build
 * rejects a module that was never set.
 */
public final class TeamInfoActivityComponent {
    private final MembersInjector<TeamInfoActivity> injector;

    private TeamInfoActivityComponent(Builder builder) {
        Provider<TeamJoinContract.View> viewProvider = TeamJoinViewFactory.create(builder.module);
        // Deferred until the injector asks for a presenter; the cast needs the view to implement
        // TeamJoinContract.View2, otherwise ClassCastException is thrown.
        injector = TeamInfoActivity_Injector.create(() -> new TeamDetailPresenter((TeamJoinContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(TeamInfoActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamJoinModule module;

        private Builder() {
        }

        public Builder module(TeamJoinModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TeamInfoActivityComponent build() {
            // module(...) refuses null, so this fires only when it was never called.
            if (module == null) {
                throw new IllegalStateException(TeamJoinModule.class.getCanonicalName() + " must be set");
            }
            return new TeamInfoActivityComponent(this);
        }
    }
}
