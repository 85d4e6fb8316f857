/*
 * build reads the module's view once, when it creates the component. Every later inject runs the
 * generated members injector with a provider lambda that makes a MonthRecordPresenterImpl on that
 * same view. Callers chain builder(), sportsPlanModule and build, then call inject on the result.
 */
package com.alrevo.run.sportplan.activity.di;

import com.alrevo.run.sportplan.activity.SportsMonthCalendarActivity;
import com.alrevo.run.sportplan.activity.SportsMonthCalendarActivity_MembersInjector;
import com.alrevo.run.sportplan.activity.impl.SportsPlanModule;
import com.alrevo.run.sportplan.contract.SportsPlanContract;
import com.alrevo.run.sportplan.presenter.MonthRecordPresenterImpl;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each SportsMonthCalendarActivity a MonthRecordPresenterImpl built on the view of the
 * SportsPlanModule, through SportsMonthCalendarActivity_MembersInjector. Instances come only
 * through Builder, whose build rejects a module that was never set.
 */
public final class SportsMonthCalendarComponent implements SportsMonthCalendarInjector {
    private final MembersInjector<SportsMonthCalendarActivity> injector;

    private SportsMonthCalendarComponent(Builder builder) {
        // Captured at construction, so a view the module would return later never reaches the
        // presenters.
        SportsPlanContract.SportsPlanView view = builder.module.getView();
        // The presenter is made by the lambda when injection asks for one, not when the component
        // is built.
        injector = SportsMonthCalendarActivity_MembersInjector.create(() -> new MonthRecordPresenterImpl(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(SportsMonthCalendarActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private SportsPlanModule module;

        private Builder() {
        }

        public Builder sportsPlanModule(SportsPlanModule module) {
            // A null module fails here at once instead of at build.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public SportsMonthCalendarInjector build() {
            // Stops build when sportsPlanModule was never called.
            if (module == null) {
                throw new IllegalStateException(SportsPlanModule.class.getCanonicalName() + " must be set");
            }
            return new SportsMonthCalendarComponent(this);
        }
    }
}
