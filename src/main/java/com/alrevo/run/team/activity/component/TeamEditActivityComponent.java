/*
 * Builds an injector for TeamEditActivity that supplies a TeamMemberPresenter made from the view
 * held by a TeamApplyModule. The builder stores the module, and the constructor chains it through
 * TeamApplyViewFactory into a presenter-making lambda. inject then passes each activity to
 * TeamEditActivity_Injector.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.TeamEditActivity;
import com.alrevo.run.team.activity.TeamEditActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamApplyViewFactory;
import com.alrevo.run.team.activity.factory.TeamApplyModule;
import com.alrevo.run.team.contract.TeamApplyContract;
import com.alrevo.run.team.presenter.TeamMemberPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each TeamEditActivity a TeamMemberPresenter built on the view of the
 * TeamApplyModule, through TeamEditActivity_Injector. Instances come only through
 * Builder, whose build rejects a module that was never set.
 */
public final class TeamEditActivityComponent {
    private final MembersInjector<TeamEditActivity> injector;

    private TeamEditActivityComponent(Builder builder) {
        Provider<TeamApplyContract.View> viewProvider = TeamApplyViewFactory.create(builder.module);
        // Runs only when the injector requests a presenter; the view must also implement
        // TeamApplyContract.View2, or the cast throws ClassCastException.
        injector = TeamEditActivity_Injector.create(() -> new TeamMemberPresenter((TeamApplyContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(TeamEditActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamApplyModule module;

        private Builder() {
        }

        public Builder teamApplyModule(TeamApplyModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TeamEditActivityComponent build() {
            // Reached only if teamApplyModule(...) was never called, since that setter rejects
            // null.
            if (module == null) {
                throw new IllegalStateException(TeamApplyModule.class.getCanonicalName() + " must be set");
            }
            return new TeamEditActivityComponent(this);
        }
    }
}
