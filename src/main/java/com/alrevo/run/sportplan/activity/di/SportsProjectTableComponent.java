/*
 * build reads the module's view once, when it creates the component. Every later inject hands the
 * target to the generated members injector, whose provider lambda makes a TableBottomPresenterImpl
 * on that view. Callers chain builder(), sportsProjectTableModule and build, then call inject on
 * the result.
 */
package com.alrevo.run.sportplan.activity.di;

import com.alrevo.run.sportplan.activity.SportsProjectTableActivity;
import com.alrevo.run.sportplan.activity.SportsProjectTableActivity_MembersInjector;
import com.alrevo.run.sportplan.activity.impl.SportsProjectTableModule;
import com.alrevo.run.sportplan.contract.SportsTableBottomContract;
import com.alrevo.run.sportplan.presenter.TableBottomPresenterImpl;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each SportsProjectTableActivity a TableBottomPresenterImpl built on the view of the
 * SportsProjectTableModule, through SportsProjectTableActivity_MembersInjector. Instances
 * come only through Builder, whose build rejects a module that was never set.
 */
public final class SportsProjectTableComponent implements SportsProjectTableInjector {
    private final MembersInjector<SportsProjectTableActivity> injector;

    private SportsProjectTableComponent(Builder builder) {
        // Captured at construction, so a view the module would return later never reaches the
        // presenters.
        SportsTableBottomContract.SportsTableBottomView view = builder.module.getView();
        // The presenter is made by the lambda when injection asks for one, not when the component
        // is built.
        injector = SportsProjectTableActivity_MembersInjector.create(() -> new TableBottomPresenterImpl(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(SportsProjectTableActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private SportsProjectTableModule module;

        private Builder() {
        }

        public Builder sportsProjectTableModule(SportsProjectTableModule module) {
            // A null module fails here at once instead of at build.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public SportsProjectTableInjector build() {
            // Stops build when sportsProjectTableModule was never called.
            if (module == null) {
                throw new IllegalStateException(SportsProjectTableModule.class.getCanonicalName() + " must be set");
            }
            return new SportsProjectTableComponent(this);
        }
    }
}
