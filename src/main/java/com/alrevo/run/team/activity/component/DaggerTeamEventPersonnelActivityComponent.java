/*
 * Wraps the module in a view provider and gives TeamEventPersonnelActivity_Injector a lambda that
 * creates a new EventPersonnelPresenter on each get. The view is cast to TeamRankContract.View2
 * each time. inject passes each target to that injector. Callers go through builder,
 * teamRankModule and build before calling inject.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.TeamEventPersonnelActivity;
import com.alrevo.run.team.activity.TeamEventPersonnelActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamRankViewFactory;
import com.alrevo.run.team.activity.factory.TeamRankModule;
import com.alrevo.run.team.contract.TeamRankContract;
import com.alrevo.run.team.presenter.EventPersonnelPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each TeamEventPersonnelActivity an EventPersonnelPresenter built on the view of the
 * TeamRankModule, through TeamEventPersonnelActivity_Injector. Instances come only
 * through Builder, whose build rejects a module that was never set.
 */
public final class DaggerTeamEventPersonnelActivityComponent {
    private final MembersInjector<TeamEventPersonnelActivity> injector;

    private DaggerTeamEventPersonnelActivityComponent(Builder builder) {
        Provider<TeamRankContract.View> viewProvider = TeamRankViewFactory.create(builder.module);
        // The module's view must also implement View2, or the cast throws ClassCastException when
        // a presenter is created. The view is fetched from viewProvider on each get rather than
        // captured here.
        injector = TeamEventPersonnelActivity_Injector.create(() -> new EventPersonnelPresenter((TeamRankContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(TeamEventPersonnelActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamRankModule module;

        private Builder() {
        }

        public Builder teamRankModule(TeamRankModule module) {
            // Passing null throws at once, so build only sees null when this setter was never
            // called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public DaggerTeamEventPersonnelActivityComponent build() {
            // The field starts out null and only teamRankModule sets it.
            if (module == null) {
                throw new IllegalStateException(TeamRankModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerTeamEventPersonnelActivityComponent(this);
        }
    }
}
