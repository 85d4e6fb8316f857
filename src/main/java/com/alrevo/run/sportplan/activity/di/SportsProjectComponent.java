package com.alrevo.run.sportplan.activity.di;

import com.alrevo.run.sportplan.activity.SportsProjectDetailActivity;
import com.alrevo.run.sportplan.activity.SportsProjectDetailActivity_MembersInjector;
import com.alrevo.run.sportplan.activity.impl.SportsProjectModule;
import com.alrevo.run.sportplan.contract.SportsProjectContract;
import com.alrevo.run.sportplan.presenter.PlanDetailPresenterImpl;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Keeps the SportsProjectModule given to addModule; inject() then hands out the injector that gives a
 * SportsProjectDetailActivity a PlanDetailPresenterImpl built on the module's view. Each
 * getInstance is a new component, so no activity outlives its screen here.
 */
public final class SportsProjectComponent {
    private SportsProjectModule module;

    private SportsProjectComponent() {
    }

    public static SportsProjectComponent getInstance() {
        return new SportsProjectComponent();
    }

    public SportsProjectComponent addModule(SportsProjectModule module) {
        this.module = Preconditions.checkNotNull(module);
        return this;
    }

    public SportsProjectDetailInjector inject() {
        if (module == null) {
            throw new IllegalStateException(SportsProjectModule.class.getCanonicalName() + " must be set");
        }
        SportsProjectContract.SportsProjectView view = module.getView();
        MembersInjector<SportsProjectDetailActivity> injector =
                SportsProjectDetailActivity_MembersInjector.create(() -> new PlanDetailPresenterImpl(view));
        return injector::injectMembers;
    }
}
