/*
 * Builds the injector that gives TeamActionSignActivity its presenter from a TeamQuitModule. The
 * module passes through a TeamQuitViewFactory into a lambda that constructs a SignUpPresenter, and
 * the activity injector consumes that lambda. Callers set the module, call build(), then inject
 * each activity.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.TeamActionSignActivity;
import com.alrevo.run.team.activity.TeamActionSignActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamQuitModule;
import com.alrevo.run.team.activity.factory.TeamQuitViewFactory;
import com.alrevo.run.team.contract.TeamQuitContract;
import com.alrevo.run.team.presenter.SignUpPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each TeamActionSignActivity a SignUpPresenter built on the view of the
 * TeamQuitModule, through TeamActionSignActivity_Injector. Instances come only
 * through Builder, whose build rejects a module that was never set.
 */
public final class TeamActionSignActivityComponent {
    /**
     * The component's only state, built once in the constructor and reused by every inject call.
     */
    private final MembersInjector<TeamActionSignActivity> injector;

    private TeamActionSignActivityComponent(Builder builder) {
        Provider<TeamQuitContract.View> viewProvider = TeamQuitViewFactory.create(builder.module);
        // The lambda is evaluated only on demand from the injector; casting the view to
        // TeamQuitContract.View2 throws ClassCastException there if the view lacks it.
        injector = TeamActionSignActivity_Injector.create(() -> new SignUpPresenter((TeamQuitContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(TeamActionSignActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamQuitModule module;

        private Builder() {
        }

        public Builder teamQuitModule(TeamQuitModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TeamActionSignActivityComponent build() {
            if (module == null) {
                throw new IllegalStateException(TeamQuitModule.class.getCanonicalName() + " must be set");
            }
            return new TeamActionSignActivityComponent(this);
        }
    }
}
