/*
 * Builder holds a TeamMemberModule set through setModule, and build checks it before calling the
 * private constructor. The constructor reads the module's view a single time and hands
 * TeamMemberNewActivityInjector a lambda that builds a MemberPresenter around that view. inject
 * only forwards to that injector, so presenters from one component all use the same view.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.factory.TeamMemberModule;
import com.alrevo.run.find.contract.TeamMemberContract;
import com.alrevo.run.find.presenter.MemberPresenter;
import com.alrevo.run.ui.activity.TeamMemberNewActivity;
import com.alrevo.run.ui.activity.TeamMemberNewActivityInjector;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each TeamMemberNewActivity a MemberPresenter built on the view of the TeamMemberModule
 * module, through TeamMemberNewActivityInjector. Instances come only through Builder, whose build
 * rejects a module that was never set.
 */
public final class TeamMemberComponentImpl implements TeamMemberInjector {
    private final MembersInjector<TeamMemberNewActivity> injector;

    private TeamMemberComponentImpl(Builder builder) {
        // The view is read here, once per component, and not on each injection.
        TeamMemberContract.TeamMemberView view = builder.module.getView();
        // This lambda builds a new MemberPresenter on every get; nothing caches one.
        injector = TeamMemberNewActivityInjector.create(() -> new MemberPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(TeamMemberNewActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamMemberModule module;

        private Builder() {
        }

        public Builder setModule(TeamMemberModule module) {
            // A null module fails here at once with a NullPointerException, and a later call
            // overwrites the earlier module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TeamMemberInjector build() {
            // This is reached only when setModule was never called, since setModule itself refuses
            // null.
            if (module == null) {
                throw new IllegalStateException(TeamMemberModule.class.getCanonicalName() + " must be set");
            }
            return new TeamMemberComponentImpl(this);
        }
    }
}
