/*
 * Connects a TeamActionDownloadModule to TeamActionFragment through one members injector. Control
 * runs from builder() through teamActionDownloadModule(...) to build(); the constructor then turns
 * the module into a view factory and a lambda that makes OfficialActionPresenter instances. inject
 * hands each fragment to that injector, and it can be called for any number of fragments.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.factory.TeamActionDownloadViewFactory;
import com.alrevo.run.team.activity.factory.TeamActionDownloadModule;
import com.alrevo.run.team.contract.TeamActionDownloadContract;
import com.alrevo.run.team.presenter.OfficialActionPresenter;
import com.alrevo.run.team.view.action.TeamActionFragment_MembersInjector;
import com.alrevo.run.team.view.action.TeamActionFragment;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each TeamActionFragment an OfficialActionPresenter built on the view of the
 * TeamActionDownloadModule, through TeamActionFragment_MembersInjector. Instances come only through
 * Builder, whose build rejects a module that was never set.
 */
public final class TeamActionFragmentComponent {
    private final MembersInjector<TeamActionFragment> injector;

    private TeamActionFragmentComponent(Builder builder) {
        // The factory keeps the module and reads its view on every get(), so each presenter sees
        // the view the module was created with.
        Provider<TeamActionDownloadContract.View> viewProvider = TeamActionDownloadViewFactory.create(builder.module);
        // The lambda runs only when a presenter is requested, and the cast to
        // TeamActionDownloadContract.View2 throws ClassCastException if the view does not
        // implement it.
        injector = TeamActionFragment_MembersInjector.create(() -> new OfficialActionPresenter((TeamActionDownloadContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(TeamActionFragment target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamActionDownloadModule module;

        private Builder() {
        }

        public Builder teamActionDownloadModule(TeamActionDownloadModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TeamActionFragmentComponent build() {
            // An unset module fails here with IllegalStateException naming the module class,
            // rather than later as a NullPointerException inside the view factory.
            if (module == null) {
                throw new IllegalStateException(TeamActionDownloadModule.class.getCanonicalName() + " must be set");
            }
            return new TeamActionFragmentComponent(this);
        }
    }
}
