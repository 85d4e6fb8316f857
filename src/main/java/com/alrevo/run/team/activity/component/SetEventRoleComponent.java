/*
 * Keeps the module and, on each inject call, builds a new SetEventRolePresenter from the module's
 * current view and stores it in the target's presenter field. No provider or injector sits in
 * between.
 */
package com.alrevo.run.team.activity.component;

import com.alrevo.run.team.activity.SetTeamEventRoleActivity;
import com.alrevo.run.team.activity.module.SetEventRoleModule;
import com.alrevo.run.team.presenter.SetEventRolePresenter;
import dagger.internal.Preconditions;

/**
 * Gives each SetTeamEventRoleActivity a SetEventRolePresenter built on the view of the
 * SetEventRoleModule. Instances come only through Builder, whose build rejects a module that was
 * never set.
 */
public final class SetEventRoleComponent {
    private final SetEventRoleModule module;

    private SetEventRoleComponent(Builder builder) {
        // The check in build means the module is never null here.
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void inject(SetTeamEventRoleActivity target) {
        // checkNotNull throws NullPointerException if getView returns null, before any presenter
        // is built. Each call makes a fresh presenter and replaces any earlier one on the target.
        target.presenter = new SetEventRolePresenter(Preconditions.checkNotNull(module.getView()));
    }

    public static final class Builder {
        private SetEventRoleModule module;

        private Builder() {
        }

        public Builder module(SetEventRoleModule module) {
            // Null fails here at once. The null check in build covers only a setter that was never
            // called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public SetEventRoleComponent build() {
            if (module == null) {
                throw new IllegalStateException(SetEventRoleModule.class.getCanonicalName() + " must be set");
            }
            return new SetEventRoleComponent(this);
        }
    }
}
