/*
 * Supplies the TeamJoinView held by a TeamJoinModule. create wraps the module, and every get asks
 * the module again, with no caching in this class.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.TeamJoinContract;

public final class TeamJoinViewFactory implements Factory {
    private final TeamJoinModule module;

    public TeamJoinViewFactory(TeamJoinModule module) {
        assert module != null;
        this.module = module;
    }

    public TeamJoinContract.TeamJoinView get() {
        // A null view from the module fails here with NullPointerException and this message.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamJoinContract.TeamJoinView> create(TeamJoinModule module) {
        return new TeamJoinViewFactory(module);
    }
}
