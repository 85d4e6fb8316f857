/*
 * Wraps the module in a view provider and gives SetTeamManagerActivity_Injector a lambda that
 * makes a new TeamManagerPresenter on each get, from the view cast to
 * TeamManagerSearchContract.View2. inject hands each target to that injector. Callers go through
 * builder, teamManagerSearchModule and build before calling inject.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.SetTeamManagerActivity;
import com.alrevo.run.team.activity.SetTeamManagerActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamManagerSearchModule;
import com.alrevo.run.team.activity.factory.TeamManagerSearchViewFactory;
import com.alrevo.run.team.contract.TeamManagerSearchContract;
import com.alrevo.run.team.presenter.TeamManagerPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each SetTeamManagerActivity a TeamManagerPresenter built on the view of the
 * TeamManagerSearchModule, through SetTeamManagerActivity_Injector. Instances come only
 * through Builder, whose build rejects a module that was never set.
 */
public final class SetTeamManagerActivityComponent {
    private final MembersInjector<SetTeamManagerActivity> injector;

    private SetTeamManagerActivityComponent(Builder builder) {
        Provider<TeamManagerSearchContract.View> viewProvider = TeamManagerSearchViewFactory.create(builder.module);
        // The module's view must implement View2 as well, or creating a presenter throws
        // ClassCastException. The view is fetched from viewProvider on every get, not fixed when
        // this component is built.
        injector = SetTeamManagerActivity_Injector.create(() -> new TeamManagerPresenter((TeamManagerSearchContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(SetTeamManagerActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamManagerSearchModule module;

        private Builder() {
        }

        public Builder teamManagerSearchModule(TeamManagerSearchModule module) {
            // Passing null throws at once, so a null can only reach build if this setter was never
            // called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public SetTeamManagerActivityComponent build() {
            // The field starts out null, so a builder used without teamManagerSearchModule fails
            // here.
            if (module == null) {
                throw new IllegalStateException(TeamManagerSearchModule.class.getCanonicalName() + " must be set");
            }
            return new SetTeamManagerActivityComponent(this);
        }
    }
}
