/*
 * Wires a TeamActionSummaryModule to TeamActionFragment3. The constructor wraps the module in a
 * view factory, and a lambda builds a TeamActionPresenter3 from that factory's view. The members
 * injector then hands the presenter to each fragment passed to inject. The module must be set
 * before build(), and inject needs a built component.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.factory.TeamActionSummaryViewFactory;
import com.alrevo.run.team.activity.factory.TeamActionSummaryModule;
import com.alrevo.run.team.contract.TeamActionSummaryContract;
import com.alrevo.run.team.presenter.TeamActionPresenter3;
import com.alrevo.run.team.view.action.TeamActionFragment3_MembersInjector;
import com.alrevo.run.team.view.action.TeamActionFragment3;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each TeamActionFragment3 a TeamActionPresenter3 built on the view of the
 * TeamActionSummaryModule, through TeamActionFragment3_MembersInjector. Instances come only through
 * Builder, whose build rejects a module that was never set.
 */
public final class TeamActionFragment3Component {
    private final MembersInjector<TeamActionFragment3> injector;

    private TeamActionFragment3Component(Builder builder) {
        Provider<TeamActionSummaryContract.View> viewProvider = TeamActionSummaryViewFactory.create(builder.module);
        // The constructor never calls this lambda; it runs when the injector requests a presenter
        // and makes a new one on each call. It casts the view to TeamActionSummaryContract.View2,
        // which throws ClassCastException if the view lacks that type.
        injector = TeamActionFragment3_MembersInjector.create(() -> new TeamActionPresenter3((TeamActionSummaryContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(TeamActionFragment3 target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamActionSummaryModule module;

        private Builder() {
        }

        public Builder teamActionSummaryModule(TeamActionSummaryModule module) {
            // Null is refused here with NullPointerException, and a later call replaces the module
            // set before.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TeamActionFragment3Component build() {
            if (module == null) {
                throw new IllegalStateException(TeamActionSummaryModule.class.getCanonicalName() + " must be set");
            }
            return new TeamActionFragment3Component(this);
        }
    }
}
