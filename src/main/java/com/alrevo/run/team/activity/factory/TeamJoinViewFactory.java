/*
 * Exposes the view of a TeamJoinModule through a factory. TeamInfoActivityComponent calls create
 * once per component, and each get goes through provide to the module's view.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamJoinContract;

public final class TeamJoinViewFactory implements Factory<TeamJoinContract.View> {
    private static final boolean assertionsOff=true;
    private final TeamJoinModule delegate;

    public TeamJoinViewFactory(TeamJoinModule delegate) {
        // Since assertionsOff is true, this test is false for every delegate, so the constructor
        // just stores it, null included.
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    /**
     * The holder is queried on each get(); a null view is not allowed and throws
     * NullPointerException with the message shown.
     */
    public TeamJoinContract.View provide() {
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamJoinContract.View> create(TeamJoinModule delegate) {
        return new TeamJoinViewFactory(delegate);
    }

    @Override
    public TeamJoinContract.View get() {
        return this.provide();
    }
}
