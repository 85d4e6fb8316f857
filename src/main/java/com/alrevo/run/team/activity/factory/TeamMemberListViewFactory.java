/*
 * Feeds the TeamMemberListContract.View from a TeamMemberListModule to TeamMembersComponentImpl,
 * which passes this factory into the presenter factory; get forwards to provide.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamMemberListContract;

public final class TeamMemberListViewFactory implements Factory<TeamMemberListContract.View> {
    /**
     * Constant true, so a null module is stored and only fails when provide calls getView on it.
     */
    private static final  boolean assertionsOff=true;
    private final TeamMemberListModule delegate;

    public TeamMemberListViewFactory(TeamMemberListModule delegate) {
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    public TeamMemberListContract.View provide() {
        // Not cached itself: each call asks the module, and a null view throws
        // NullPointerException.
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamMemberListContract.View> create(TeamMemberListModule delegate) {
        return new TeamMemberListViewFactory(delegate);
    }

    @Override
    public TeamMemberListContract.View get() {
        return this.provide();
    }
}
