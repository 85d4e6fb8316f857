/*
 * Supplies the TeamMemberView held by a TeamMemberModule. create wraps the module, and every get
 * calls getView afresh, with no caching in this class.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.TeamMemberContract;

public final class TeamMemberViewFactory implements Factory {
    private final TeamMemberModule module;

    public TeamMemberViewFactory(TeamMemberModule module) {
        assert module != null;
        this.module = module;
    }

    public TeamMemberContract.TeamMemberView get() {
        // A null view throws NullPointerException here rather than being passed on to the
        // consumer.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamMemberContract.TeamMemberView> create(TeamMemberModule module) {
        return new TeamMemberViewFactory(module);
    }
}
