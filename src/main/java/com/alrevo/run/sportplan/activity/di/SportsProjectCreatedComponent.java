/*
 * build reads the module's view once, when it creates the component. Every later inject passes the
 * target to the generated members injector, whose provider lambda makes a CreatePlanPresenterImpl
 * on that view. Callers chain builder(), sportsDetailModule and build, then call inject on the
 * result.
 */
package com.alrevo.run.sportplan.activity.di;

import com.alrevo.run.sportplan.activity.SportsProjectCreatedActivity;
import com.alrevo.run.sportplan.activity.SportsProjectCreatedActivity_MembersInjector;
import com.alrevo.run.sportplan.activity.impl.SportsDetailModule;
import com.alrevo.run.sportplan.contract.SportsDetailContract;
import com.alrevo.run.sportplan.presenter.CreatePlanPresenterImpl;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each SportsProjectCreatedActivity a CreatePlanPresenterImpl built on the view of the
 * SportsDetailModule, through SportsProjectCreatedActivity_MembersInjector. Instances come only
 * through Builder, whose build rejects a module that was never set.
 */
public final class SportsProjectCreatedComponent implements SportsProjectCreatedInjector {
    private final MembersInjector<SportsProjectCreatedActivity> injector;

    private SportsProjectCreatedComponent(Builder builder) {
        // Captured at construction, so a view the module would return later never reaches the
        // presenters.
        SportsDetailContract.SportsDetailView view = builder.module.getView();
        // The presenter is made by the lambda when injection asks for one, not when the component
        // is built.
        injector = SportsProjectCreatedActivity_MembersInjector.create(() -> new CreatePlanPresenterImpl(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(SportsProjectCreatedActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private SportsDetailModule module;

        private Builder() {
        }

        public Builder sportsDetailModule(SportsDetailModule module) {
            // A null module fails here at once instead of at build.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public SportsProjectCreatedInjector build() {
            // Stops build when sportsDetailModule was never called.
            if (module == null) {
                throw new IllegalStateException(SportsDetailModule.class.getCanonicalName() + " must be set");
            }
            return new SportsProjectCreatedComponent(this);
        }
    }
}
