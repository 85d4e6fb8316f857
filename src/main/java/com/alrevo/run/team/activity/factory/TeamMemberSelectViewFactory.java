/*
 * Hands Dagger the TeamMemberSelectContract.View held by a TeamMemberSelectModule. The module is
 * fixed at construction, through new or create(), and get() and provide() both return that
 * module's current view after checking it against null.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamMemberSelectContract;

public final class TeamMemberSelectViewFactory implements Factory<TeamMemberSelectContract.View> {
    private static final boolean assertionsOff=true;
    private final TeamMemberSelectModule delegate;

    public TeamMemberSelectViewFactory(TeamMemberSelectModule delegate) {
        // Since assertionsOff is always true, a null module is not rejected here; the
        // NullPointerException comes later, from the first get().
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    /**
     * Each get() asks the holder again, so nothing is cached here; a null view throws
     * NullPointerException carrying the message below.
     */
    public TeamMemberSelectContract.View provide() {
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamMemberSelectContract.View> create(TeamMemberSelectModule delegate) {
        return new TeamMemberSelectViewFactory(delegate);
    }

    @Override
    public TeamMemberSelectContract.View get() {
        return this.provide();
    }
}
