/*
 * Exposes a TeamEvictModule's view through a factory. create builds an instance, get defers to
 * provide, and provide reads the module's view and refuses null.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamEvictContract;

public final class TeamEvictViewFactory implements Factory<TeamEvictContract.View> {
    private static final boolean assertionsOff=true;
    private final TeamEvictModule delegate;

    public TeamEvictViewFactory(TeamEvictModule delegate) {
        // assertionsOff is fixed at true, so the condition is false for any delegate, including
        // null; a null delegate then fails with NullPointerException in provide().
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    /**
     * Nothing is cached: every get() asks the holder again, and a null view raises
     * NullPointerException with this message.
     */
    public TeamEvictContract.View provide() {
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamEvictContract.View> create(TeamEvictModule delegate) {
        return new TeamEvictViewFactory(delegate);
    }

    @Override
    public TeamEvictContract.View get() {
        return this.provide();
    }
}
