/*
 * Supplies the TeamMedalView held by a TeamMedalModule. create wraps the module, and each get
 * delegates to getView without storing the returned view.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.TeamMedalContract;

public final class TeamMedalViewFactory implements Factory {
    private final TeamMedalModule module;

    public TeamMedalViewFactory(TeamMedalModule module) {
        assert module != null;
        this.module = module;
    }

    public TeamMedalContract.TeamMedalView get() {
        // If getView returns null, this throws NullPointerException carrying the message below
        // instead of returning null.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamMedalContract.TeamMedalView> create(TeamMedalModule module) {
        return new TeamMedalViewFactory(module);
    }
}
