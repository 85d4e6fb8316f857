/*
 * Produces an injector for TeamActionPreviewFragment from a single TeamActionDetailModule. build()
 * checks the module, the constructor wraps it in a TeamActionDetailViewFactory, and a lambda turns
 * that factory's view into a TeamActionPresenter4 for the members injector. inject can then be
 * called once per fragment on the same component.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.factory.TeamActionDetailViewFactory;
import com.alrevo.run.team.activity.factory.TeamActionDetailModule;
import com.alrevo.run.team.contract.TeamActionDetailContract;
import com.alrevo.run.team.presenter.TeamActionPresenter4;
import com.alrevo.run.team.view.action.TeamActionPreviewFragment_MembersInjector;
import com.alrevo.run.team.view.action.TeamActionPreviewFragment;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each TeamActionPreviewFragment a TeamActionPresenter4 built on the view of the
 * TeamActionDetailModule, through TeamActionPreviewFragment_MembersInjector. Instances come only through Builder,
 * whose build rejects a module that was never set.
 */
public final class TeamActionPreviewComponent {
    private final MembersInjector<TeamActionPreviewFragment> injector;

    private TeamActionPreviewComponent(Builder builder) {
        Provider<TeamActionDetailContract.View> viewProvider = TeamActionDetailViewFactory.create(builder.module);
        // The lambda is deferred until the injector asks for a presenter. At that moment the view
        // is read and cast to TeamActionDetailContract.View2; a view of another type throws
        // ClassCastException.
        injector = TeamActionPreviewFragment_MembersInjector.create(() -> new TeamActionPresenter4((TeamActionDetailContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(TeamActionPreviewFragment target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamActionDetailModule module;

        private Builder() {
        }

        public Builder teamActionDetailModule(TeamActionDetailModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public TeamActionPreviewComponent build() {
            if (module == null) {
                throw new IllegalStateException(TeamActionDetailModule.class.getCanonicalName() + " must be set");
            }
            // Each build() makes a separate component with its own factory and injector; the
            // builder can be reused and keeps the last module set.
            return new TeamActionPreviewComponent(this);
        }
    }
}
