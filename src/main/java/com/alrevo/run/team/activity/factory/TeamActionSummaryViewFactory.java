/*
 * Lets a component obtain the TeamActionSummaryContract.View held by a TeamActionSummaryModule
 * through the Factory interface; get delegates to provide, which delegates to the module.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamActionSummaryContract;

public final class TeamActionSummaryViewFactory implements Factory<TeamActionSummaryContract.View> {
    /**
     * Because it is always true, the constructor stores whatever module it receives, null
     * included.
     */
    private final static  boolean assertionsOff=true;
    private final TeamActionSummaryModule delegate;

    public TeamActionSummaryViewFactory(TeamActionSummaryModule delegate) {
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    public TeamActionSummaryContract.View provide() {
        // Each get repeats the module call, and a null result throws NullPointerException with the
        // given message rather than being returned.
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamActionSummaryContract.View> create(TeamActionSummaryModule delegate) {
        return new TeamActionSummaryViewFactory(delegate);
    }

    @Override
    public TeamActionSummaryContract.View get() {
        return this.provide();
    }
}
