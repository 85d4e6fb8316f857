/*
 * Exposes a TeamActionDetailModule's view as a Factory that a component can pass on as a Provider;
 * get forwards to provide, which calls getView anew on every request.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamActionDetailContract;

public final class TeamActionDetailViewFactory implements Factory<TeamActionDetailContract.View> {
    /**
     * Always true, so a null module passes the constructor and fails only when provide
     * dereferences it.
     */
    private static final boolean assertionsOff=true;
    private final TeamActionDetailModule delegate;

    public TeamActionDetailViewFactory(TeamActionDetailModule delegate) {
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    public TeamActionDetailContract.View provide() {
        // A null view from the module throws NullPointerException with this message instead of
        // being returned.
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamActionDetailContract.View> create(TeamActionDetailModule delegate) {
        return new TeamActionDetailViewFactory(delegate);
    }

    @Override
    public TeamActionDetailContract.View get() {
        return this.provide();
    }
}
