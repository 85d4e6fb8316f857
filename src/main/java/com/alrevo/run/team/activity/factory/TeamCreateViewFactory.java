/*
 * Adapts a TeamCreateModule to the Factory interface, returning its TeamCreateContract.View from
 * both get and provide.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamCreateContract;

public final class TeamCreateViewFactory implements Factory<TeamCreateContract.View> {
    /**
     * Fixed at true, so the AssertionError branch cannot run and the module is stored unchecked.
     */
    private static final boolean assertionsOff=true;
    private final TeamCreateModule delegate;

    public TeamCreateViewFactory(TeamCreateModule delegate) {
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    public TeamCreateContract.View provide() {
        // No caching here: every call reaches getView, and a null view becomes a
        // NullPointerException carrying this message.
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamCreateContract.View> create(TeamCreateModule delegate) {
        return new TeamCreateViewFactory(delegate);
    }

    @Override
    public TeamCreateContract.View get() {
        return this.provide();
    }
}
