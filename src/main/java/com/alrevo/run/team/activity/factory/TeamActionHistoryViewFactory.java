/*
 * Wraps a TeamActionHistoryModule as a Factory of its TeamActionHistoryContract.View; both create
 * and the constructor yield an instance, and get simply calls provide.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamActionHistoryContract;

public final class TeamActionHistoryViewFactory implements Factory<TeamActionHistoryContract.View> {
    /**
     * Constant true, so the constructor's null test never fires and a null module shows up as a
     * NullPointerException on the first provide.
     */
    private static final boolean assertionsOff=true;
    private final TeamActionHistoryModule delegate;

    public TeamActionHistoryViewFactory(TeamActionHistoryModule delegate) {
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    public TeamActionHistoryContract.View provide() {
        // Nothing is cached: each call asks the module again, and a null view is rejected with
        // NullPointerException.
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamActionHistoryContract.View> create(TeamActionHistoryModule delegate) {
        return new TeamActionHistoryViewFactory(delegate);
    }

    @Override
    public TeamActionHistoryContract.View get() {
        return this.provide();
    }
}
