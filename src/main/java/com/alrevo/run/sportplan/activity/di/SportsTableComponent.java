/*
 * Keeps the module itself rather than its view. Each inject calls getView anew and creates a new
 * members injector whose lambda makes the TablePresenterImpl. Callers chain builder(),
 * sportsTableModule and build.
 */
package com.alrevo.run.sportplan.activity.di;

import com.alrevo.run.sportplan.activity.impl.SportsTableModule;
import com.alrevo.run.sportplan.contract.SportsTableContract;
import com.alrevo.run.sportplan.presenter.TablePresenterImpl;
import com.alrevo.run.sportplan.ui.fragment.SportsProjectTableFragment_MembersInjector;
import com.alrevo.run.sportplan.ui.fragment.SportsProjectTableFragment;
import dagger.internal.Preconditions;

/**
 * Gives each SportsProjectTableFragment a TablePresenterImpl built on the view of the
 * SportsTableModule, into its mPresenter field. Instances come only through Builder, whose
 * build rejects a module that was never set.
 */
public final class SportsTableComponent implements SportsProjectTableFragmentInjector {
    private final SportsTableModule module;

    private SportsTableComponent(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(SportsProjectTableFragment target) {
        // The view is fetched at injection time, so if the module's view changes after build, the
        // current one is handed over.
        SportsProjectTableFragment_MembersInjector.create(() -> new TablePresenterImpl(module.getView())).injectMembers(target);
    }

    public static final class Builder {
        private SportsTableModule module;

        private Builder() {
        }

        public Builder sportsTableModule(SportsTableModule module) {
            // A null module fails here at once instead of at build.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public SportsProjectTableFragmentInjector build() {
            // Stops build when sportsTableModule was never called, so module is never null inside
            // inject.
            if (module == null) {
                throw new IllegalStateException(SportsTableModule.class.getCanonicalName() + " must be set");
            }
            return new SportsTableComponent(this);
        }
    }
}
