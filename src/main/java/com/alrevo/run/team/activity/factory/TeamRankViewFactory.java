/*
 * Wraps a TeamRankModule so Dagger can obtain its TeamRankContract.View through get(). create() is
 * a static shortcut for the constructor, and get() just calls provide(), where the null check
 * lives.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamRankContract;

public final class TeamRankViewFactory implements Factory<TeamRankContract.View> {
    private static final boolean assertionsOff=true;
    private final TeamRankModule delegate;

    public TeamRankViewFactory(TeamRankModule delegate) {
        // Never throws, as assertionsOff is always true; a null module is only noticed when
        // provide() calls getView() on it.
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    /**
     * No caching: every get() calls getView() again; if it returns null, a NullPointerException
     * with this message is thrown.
     */
    public TeamRankContract.View provide() {
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamRankContract.View> create(TeamRankModule delegate) {
        return new TeamRankViewFactory(delegate);
    }

    @Override
    public TeamRankContract.View get() {
        return this.provide();
    }
}
