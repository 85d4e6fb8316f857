/*
 * Wraps the module in a view provider and builds a lambda provider that makes a new
 * TeamCreatePresenter from that view on each get. The lambda goes to CreateTeamActivity_Injector,
 * and inject hands each target to it. Callers go through builder, teamCreateModule and build, then
 * call inject.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.CreateTeamActivity;
import com.alrevo.run.team.activity.CreateTeamActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamCreateModule;
import com.alrevo.run.team.activity.factory.TeamCreateViewFactory;
import com.alrevo.run.team.contract.TeamCreateContract;
import com.alrevo.run.team.presenter.TeamCreatePresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each CreateTeamActivity a TeamCreatePresenter built on the view of the
 * TeamCreateModule, through CreateTeamActivity_Injector. Instances come only through
 * Builder, whose build rejects a module that was never set.
 */
public final class CreateTeamActivityComponent {
    private final MembersInjector<CreateTeamActivity> injector;

    private CreateTeamActivityComponent(Builder builder) {
        Provider<TeamCreateContract.View> viewProvider = TeamCreateViewFactory.create(builder.module);
        // The cast requires the module's view to implement View2 as well; otherwise creating a
        // presenter throws ClassCastException. The view is read from viewProvider on every get
        // rather than once here.
        injector = CreateTeamActivity_Injector.create(() -> new TeamCreatePresenter((TeamCreateContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(CreateTeamActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamCreateModule module;

        private Builder() {
        }

        public Builder teamCreateModule(TeamCreateModule module) {
            // A null module fails here at once instead of later in build.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public CreateTeamActivityComponent build() {
            // Catches the case where the setter was never called, since the field starts out null.
            if (module == null) {
                throw new IllegalStateException(TeamCreateModule.class.getCanonicalName() + " must be set");
            }
            return new CreateTeamActivityComponent(this);
        }
    }
}
