/*
 * Turns the module into a view provider and gives RunPointEditActivity_Injector a lambda that
 * creates a new TeamPointPresenter on each get, from the view cast to TeamEvictContract.View2.
 * inject hands each target to that injector. Callers go through builder, teamEvictModule and build
 * before calling inject.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.RunPointEditActivity;
import com.alrevo.run.team.activity.RunPointEditActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamEvictViewFactory;
import com.alrevo.run.team.activity.factory.TeamEvictModule;
import com.alrevo.run.team.contract.TeamEvictContract;
import com.alrevo.run.team.presenter.TeamPointPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each RunPointEditActivity a TeamPointPresenter built on the view of the
 * TeamEvictModule, through RunPointEditActivity_Injector. Instances come only through
 * Builder, whose build rejects a module that was never set.
 */
public final class RunPointEditActivityComponent {
    private final MembersInjector<RunPointEditActivity> injector;

    private RunPointEditActivityComponent(Builder builder) {
        Provider<TeamEvictContract.View> viewProvider = TeamEvictViewFactory.create(builder.module);
        // The module's view must implement View2 as well, or making a presenter throws
        // ClassCastException. Each get reads viewProvider again.
        injector = RunPointEditActivity_Injector.create(() -> new TeamPointPresenter((TeamEvictContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(RunPointEditActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamEvictModule module;

        private Builder() {
        }

        public Builder teamEvictModule(TeamEvictModule module) {
            // Null fails here at once instead of at build.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public RunPointEditActivityComponent build() {
            // Catches a builder on which teamEvictModule was never called, since the field starts
            // out null.
            if (module == null) {
                throw new IllegalStateException(TeamEvictModule.class.getCanonicalName() + " must be set");
            }
            return new RunPointEditActivityComponent(this);
        }
    }
}
