/*
 * Turns one TeamActionHistoryModule into an injector for TeamActionFragment2: the module feeds a
 * view factory, the factory feeds a lambda that makes presenters, and that lambda backs the
 * members injector. Calls must run in the order builder(), the module setter, build(), then inject
 * for each fragment.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.factory.TeamActionHistoryViewFactory;
import com.alrevo.run.team.activity.factory.TeamActionHistoryModule;
import com.alrevo.run.team.contract.TeamActionHistoryContract;
import com.alrevo.run.team.presenter.CustomActionPresenter;
import com.alrevo.run.team.view.action.TeamActionFragment2_MembersInjector;
import com.alrevo.run.team.view.action.TeamActionFragment2;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each TeamActionFragment2 a CustomActionPresenter built on the view of the
 * TeamActionHistoryModule, through TeamActionFragment2_MembersInjector. Instances come only through
 * Builder, whose build rejects a module that was never set.
 */
public final class TeamActionFragment2Component {
    private final MembersInjector<TeamActionFragment2> injector;

    private TeamActionFragment2Component(Builder builder) {
        Provider<TeamActionHistoryContract.View> viewProvider = TeamActionHistoryViewFactory.create(builder.module);
        // Nothing here invokes the lambda; it runs only when the injector asks for a presenter, so
        // the view lookup and the cast happen then, not at build time. A view that does not also
        // implement TeamActionHistoryContract.View2 throws ClassCastException at that point.
        injector = TeamActionFragment2_MembersInjector.create(() -> new CustomActionPresenter((TeamActionHistoryContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(TeamActionFragment2 target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamActionHistoryModule module;

        private Builder() {
        }

        public Builder teamActionHistoryModule(TeamActionHistoryModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TeamActionFragment2Component build() {
            // The setter already refuses null, so this branch is taken only when the setter was
            // never called.
            if (module == null) {
                throw new IllegalStateException(TeamActionHistoryModule.class.getCanonicalName() + " must be set");
            }
            return new TeamActionFragment2Component(this);
        }
    }
}
