/*
 * When build runs the private constructor, the module's view is read once, and all presenters from
 * the provider are built on it. inject hands each activity to the single injector kept from that
 * constructor.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.TeamHonourActivity;
import com.alrevo.run.find.activity.TeamHonourActivityMembersInjector;
import com.alrevo.run.find.activity.factory.TeamMedalModule;
import com.alrevo.run.find.contract.TeamMedalContract;
import com.alrevo.run.find.presenter.TeamMedalsPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each TeamHonourActivity a TeamMedalsPresenter built on the view of the
 * TeamMedalModule, through TeamHonourActivityMembersInjector. Instances come only
 * through Builder, whose build rejects a module that was never set.
 */
public final class DaggerTeamHonourComponent implements TeamHonourInjector {
    private final MembersInjector<TeamHonourActivity> injector;

    private DaggerTeamHonourComponent(Builder builder) {
        // This is the only read of the module's view, so the module must hold its view by the time
        // build is called.
        TeamMedalContract.TeamMedalView view = builder.module.getView();
        // The lambda is the provider the injector draws from, and each call makes a new presenter.
        injector = TeamHonourActivityMembersInjector.create(() -> new TeamMedalsPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(TeamHonourActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        /**
         * The module stays null until setModule runs, and build checks for that.
         */
        private TeamMedalModule module;

        private Builder() {
        }

        public Builder setModule(TeamMedalModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TeamHonourInjector build() {
            // Only a setter that was never called reaches this check, because setModule already
            // rejects null.
            if (module == null) {
                throw new IllegalStateException(TeamMedalModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerTeamHonourComponent(this);
        }
    }
}
