/*
 * Wraps the module in a view provider and gives SelectManagerActivity_Injector a lambda that makes
 * a new TeamAdminPresenter on each get, from the view cast to TeamManagerPageContract.View2.
 * inject passes each target to that injector. Callers go through builder, teamManagerPageModule
 * and build, then call inject.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.SelectManagerActivity;
import com.alrevo.run.team.activity.SelectManagerActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamManagerPageViewFactory;
import com.alrevo.run.team.activity.factory.TeamManagerPageModule;
import com.alrevo.run.team.contract.TeamManagerPageContract;
import com.alrevo.run.team.presenter.TeamAdminPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each SelectManagerActivity a TeamAdminPresenter built on the view of the
 * TeamManagerPageModule, through SelectManagerActivity_Injector. Instances come only through
 * Builder, whose build rejects a module that was never set.
 */
public final class SelectManagerActivityComponent {
    private final MembersInjector<SelectManagerActivity> injector;

    private SelectManagerActivityComponent(Builder builder) {
        Provider<TeamManagerPageContract.View> viewProvider = TeamManagerPageViewFactory.create(builder.module);
        // The view must also implement View2, or the cast throws ClassCastException when a
        // presenter is created. The lambda calls viewProvider.get each time rather than keeping
        // one view.
        injector = SelectManagerActivity_Injector.create(() -> new TeamAdminPresenter((TeamManagerPageContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(SelectManagerActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamManagerPageModule module;

        private Builder() {
        }

        public Builder teamManagerPageModule(TeamManagerPageModule module) {
            // A null module throws here at once, so build only catches a setter that was never
            // called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public SelectManagerActivityComponent build() {
            // The field is null until teamManagerPageModule is called.
            if (module == null) {
                throw new IllegalStateException(TeamManagerPageModule.class.getCanonicalName() + " must be set");
            }
            return new SelectManagerActivityComponent(this);
        }
    }
}
