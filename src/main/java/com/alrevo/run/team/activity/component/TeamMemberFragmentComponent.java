/*
 * Supplies each TeamMemberFragment with a TeamActionPresenter built from the view of a
 * TeamMemberSelectModule. The module set on the builder goes into a TeamMemberSelectViewFactory,
 * whose view a lambda wraps in a new presenter for TeamMemberFragment_MembersInjector. The
 * required order is builder(), teamMemberSelectModule(...), build(), then inject for each
 * fragment.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.factory.TeamMemberSelectViewFactory;
import com.alrevo.run.team.activity.factory.TeamMemberSelectModule;
import com.alrevo.run.team.contract.TeamMemberSelectContract;
import com.alrevo.run.team.presenter.TeamActionPresenter;
import com.alrevo.run.team.view.action.TeamMemberFragment;
import com.alrevo.run.team.view.action.TeamMemberFragment_MembersInjector;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each TeamMemberFragment a TeamActionPresenter built on the view of the
 * TeamMemberSelectModule, through TeamMemberFragment_MembersInjector. Instances come only through
 * Builder, whose build rejects a module that was never set.
 */
public final class TeamMemberFragmentComponent {
    private final MembersInjector<TeamMemberFragment> injector;

    private TeamMemberFragmentComponent(Builder builder) {
        Provider<TeamMemberSelectContract.View> viewProvider = TeamMemberSelectViewFactory.create(builder.module);
        // The lambda runs on each presenter request, not here; a view that is not a
        // TeamMemberSelectContract.View2 throws ClassCastException then.
        injector = TeamMemberFragment_MembersInjector.create(() -> new TeamActionPresenter((TeamMemberSelectContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(TeamMemberFragment target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamMemberSelectModule module;

        private Builder() {
        }

        public Builder teamMemberSelectModule(TeamMemberSelectModule module) {
            // Null throws NullPointerException immediately; a repeated call overwrites the module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TeamMemberFragmentComponent build() {
            if (module == null) {
                throw new IllegalStateException(TeamMemberSelectModule.class.getCanonicalName() + " must be set");
            }
            return new TeamMemberFragmentComponent(this);
        }
    }
}
