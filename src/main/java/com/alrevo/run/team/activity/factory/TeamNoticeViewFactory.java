/*
 * Supplies TeamNoticeComponentImpl with the TeamNoticeContract.View held by a TeamNoticeModule, as
 * the Factory its presenter factory is built from.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamNoticeContract;

public final class TeamNoticeViewFactory implements Factory<TeamNoticeContract.View> {
    /**
     * Always true, leaving the module unchecked at construction.
     */
    private static final boolean assertionsOff=true;
    private final TeamNoticeModule delegate;

    public TeamNoticeViewFactory(TeamNoticeModule delegate) {
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    public TeamNoticeContract.View provide() {
        // Asks the module on every call and turns a null view into a NullPointerException with
        // this message.
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamNoticeContract.View> create(TeamNoticeModule delegate) {
        return new TeamNoticeViewFactory(delegate);
    }

    @Override
    public TeamNoticeContract.View get() {
        return this.provide();
    }
}
