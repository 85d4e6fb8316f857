package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.SearchTeamActivity;
import com.alrevo.run.team.activity.module.SearchTeamModule;
import com.alrevo.run.team.presenter.TeamPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each SearchTeamActivity a TeamPresenter built on the view of the
 * SearchTeamModule. Instances come only through Builder, whose build rejects a module that was
 * never set.
 */
public final class SearchTeamComponent {
    private final SearchTeamModule module;

    private SearchTeamComponent(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(SearchTeamActivity target) {
        target.presenter = new TeamPresenter(Preconditions.checkNotNull(module.getView()));
    }

    public static final class Builder {
        private SearchTeamModule module;

        private Builder() {
        }

        public Builder module(SearchTeamModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public SearchTeamComponent build() {
            if (module == null) {
                throw new IllegalStateException(SearchTeamModule.class.getCanonicalName() + " must be set");
            }
            return new SearchTeamComponent(this);
        }
    }
}
