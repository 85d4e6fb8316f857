/*
 * Turns the module into a view provider and gives PublishActionFragment_MembersInjector a lambda
 * that makes a new TeamActionPresenter2 on each get, from the view cast to
 * TeamMomentUploadContract.View2. inject hands each fragment to that injector. Callers go through
 * builder, teamMomentUploadModule and build before calling inject.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.factory.TeamMomentUploadViewFactory;
import com.alrevo.run.team.activity.factory.TeamMomentUploadModule;
import com.alrevo.run.team.contract.TeamMomentUploadContract;
import com.alrevo.run.team.presenter.TeamActionPresenter2;
import com.alrevo.run.team.view.action.PublishActionFragment;
import com.alrevo.run.team.view.action.PublishActionFragment_MembersInjector;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives each PublishActionFragment a TeamActionPresenter2 built on the view of the
 * TeamMomentUploadModule, through PublishActionFragment_MembersInjector. Instances come only through Builder,
 * whose build rejects a module that was never set.
 */
public final class PublishActionFragmentComponent {
    private final MembersInjector<PublishActionFragment> injector;

    private PublishActionFragmentComponent(Builder builder) {
        Provider<TeamMomentUploadContract.View> viewProvider = TeamMomentUploadViewFactory.create(builder.module);
        // The view must implement View2 as well, or creating a presenter throws
        // ClassCastException. Since the lambda calls viewProvider.get each time, the view is not
        // fixed when this component is built.
        injector = PublishActionFragment_MembersInjector.create(() -> new TeamActionPresenter2((TeamMomentUploadContract.View2) viewProvider.get()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(PublishActionFragment target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private TeamMomentUploadModule module;

        private Builder() {
        }

        public Builder teamMomentUploadModule(TeamMomentUploadModule module) {
            // A null module fails at once here, so the null check in build only catches a setter
            // that was never called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public PublishActionFragmentComponent build() {
            // The module field is null until teamMomentUploadModule is called, so skipping that
            // call ends here.
            if (module == null) {
                throw new IllegalStateException(TeamMomentUploadModule.class.getCanonicalName() + " must be set");
            }
            return new PublishActionFragmentComponent(this);
        }
    }
}
