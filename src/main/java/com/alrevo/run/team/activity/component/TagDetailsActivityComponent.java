/*
 * Turns the module into a view provider and gives TagDetailsActivity_Injector a lambda that makes
 * a new RolePresenter on each get, from the view cast to TeamRoleListContract.View2. inject passes
 * each target to that injector. Callers go through builder, module and build, then call inject.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.TagDetailsActivity;
import com.alrevo.run.team.activity.TagDetailsActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamRoleListViewFactory;
import com.alrevo.run.team.activity.factory.TeamRoleListModule;
import com.alrevo.run.team.contract.TeamRoleListContract;
import com.alrevo.run.team.presenter.RolePresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each TagDetailsActivity a RolePresenter built on the view of the TeamRoleListModule
 * module, through TagDetailsActivity_Injector. Instances come only through Builder, whose build
 * rejects a module that was never set.
 */
public final class TagDetailsActivityComponent {
    private final MembersInjector<TagDetailsActivity> injector;

    private TagDetailsActivityComponent(Builder builder) {
        Provider<TeamRoleListContract.View> viewProvider = TeamRoleListViewFactory.create(builder.module);
        // The view must implement View2 as well, or the cast throws ClassCastException when a
        // presenter is made. Each get asks viewProvider again.
        injector = TagDetailsActivity_Injector.create(() -> new RolePresenter((TeamRoleListContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(TagDetailsActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamRoleListModule module;

        private Builder() {
        }

        public Builder module(TeamRoleListModule module) {
            // Null fails here at once instead of at build.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TagDetailsActivityComponent build() {
            // Catches a builder on which module was never called, since the field starts out null.
            if (module == null) {
                throw new IllegalStateException(TeamRoleListModule.class.getCanonicalName() + " must be set");
            }
            return new TagDetailsActivityComponent(this);
        }
    }
}
