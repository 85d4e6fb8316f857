/*
 * Wraps the module in a view provider and gives RemoveTeamMembersActivity_Injector a lambda that
 * makes a new TeamMemberPresenter3 on each get, from the view cast to
 * TeamManagerListContract.View2. inject passes each target to that injector. Callers go through
 * builder, teamManagerListModule and build, then call inject.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.RemoveTeamMembersActivity;
import com.alrevo.run.team.activity.RemoveTeamMembersActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamManagerListViewFactory;
import com.alrevo.run.team.activity.factory.TeamManagerListModule;
import com.alrevo.run.team.contract.TeamManagerListContract;
import com.alrevo.run.team.presenter.TeamMemberPresenter3;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each RemoveTeamMembersActivity a TeamMemberPresenter3 built on the view of the
 * TeamManagerListModule, through RemoveTeamMembersActivity_Injector. Instances come only
 * through Builder, whose build rejects a module that was never set.
 */
public final class RemoveTeamMembersActivityComponent {
    private final MembersInjector<RemoveTeamMembersActivity> injector;

    private RemoveTeamMembersActivityComponent(Builder builder) {
        Provider<TeamManagerListContract.View> viewProvider = TeamManagerListViewFactory.create(builder.module);
        // The cast requires the module's view to implement View2 as well; otherwise creating a
        // presenter throws ClassCastException. viewProvider is asked again on every get, not once
        // here.
        injector = RemoveTeamMembersActivity_Injector.create(() -> new TeamMemberPresenter3((TeamManagerListContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(RemoveTeamMembersActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamManagerListModule module;

        private Builder() {
        }

        public Builder teamManagerListModule(TeamManagerListModule module) {
            // Rejects null at once, so a null can only reach build if this setter was never
            // called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public RemoveTeamMembersActivityComponent build() {
            // The field starts out null, so a builder used without teamManagerListModule fails
            // here.
            if (module == null) {
                throw new IllegalStateException(TeamManagerListModule.class.getCanonicalName() + " must be set");
            }
            return new RemoveTeamMembersActivityComponent(this);
        }
    }
}
