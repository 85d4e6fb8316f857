/*
 * Turns a TeamManagerListModule into a Factory for its TeamManagerListContract.View, so a
 * component can request the view through get without holding the module.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamManagerListContract;

public final class TeamManagerListViewFactory implements Factory<TeamManagerListContract.View> {
    /**
     * Constant true, so the null check never runs and a missing module only shows up as a
     * NullPointerException inside provide.
     */
    private static final boolean assertionsOff=true;
    private final TeamManagerListModule delegate;

    public TeamManagerListViewFactory(TeamManagerListModule delegate) {
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    public TeamManagerListContract.View provide() {
        // Makes a fresh call to the module each time, and null from getView throws
        // NullPointerException with this message.
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamManagerListContract.View> create(TeamManagerListModule delegate) {
        return new TeamManagerListViewFactory(delegate);
    }

    @Override
    public TeamManagerListContract.View get() {
        return this.provide();
    }
}
