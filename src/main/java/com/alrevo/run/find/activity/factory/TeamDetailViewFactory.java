/*
 * Supplies the TeamDetailView held by a TeamDetailModule. create wraps the module, and each get
 * delegates to getView without keeping the result.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.TeamDetailContract;

public final class TeamDetailViewFactory implements Factory {
    private final TeamDetailModule module;

    public TeamDetailViewFactory(TeamDetailModule module) {
        assert module != null;
        this.module = module;
    }

    public TeamDetailContract.TeamDetailView get() {
        // If getView returns null, this throws NullPointerException with the message below, so a
        // null view never reaches the caller.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamDetailContract.TeamDetailView> create(TeamDetailModule module) {
        return new TeamDetailViewFactory(module);
    }
}
