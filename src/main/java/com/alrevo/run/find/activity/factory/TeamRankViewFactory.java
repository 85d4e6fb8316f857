/*
 * Supplies the TeamRankView held by a TeamRankModule. create wraps the module, and each get
 * delegates to getView without keeping the result.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.TeamRankContract;

public final class TeamRankViewFactory implements Factory {
    private final TeamRankModule module;

    public TeamRankViewFactory(TeamRankModule module) {
        assert module != null;
        this.module = module;
    }

    public TeamRankContract.TeamRankView get() {
        // If getView returns null, this throws NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamRankContract.TeamRankView> create(TeamRankModule module) {
        return new TeamRankViewFactory(module);
    }
}
