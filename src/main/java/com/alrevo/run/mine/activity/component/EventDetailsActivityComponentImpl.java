package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.EventDetailsActivity;
import com.alrevo.run.mine.activity.factory.CompetitionModule;
import com.alrevo.run.mine.contract.CompetitionContract;
import com.alrevo.run.mine.presenter.CompetitionEventPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each EventDetailsActivity a CompetitionEventPresenter built on the view of the
 * CompetitionModule, into its mPresenter field. Instances come only through Builder, whose
 * build rejects a module that was never set.
 */
public final class EventDetailsActivityComponentImpl implements EventDetailsActivityInjector {
    private final CompetitionModule module;

    private EventDetailsActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(EventDetailsActivity target) {
        target.mPresenter = new CompetitionEventPresenter(module.getView());
    }

    public static final class Builder {
        private CompetitionModule module;

        private Builder() {
        }

        public Builder competitionModule(CompetitionModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public EventDetailsActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(CompetitionModule.class.getCanonicalName() + " must be set");
            }
            return new EventDetailsActivityComponentImpl(this);
        }
    }
}
