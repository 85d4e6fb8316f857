/*
 * Serves a TeamManagerSearchModule's TeamManagerSearchContract.View through the Factory interface;
 * get and provide give the same result, and create builds a new factory per call.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamManagerSearchContract;

public final class TeamManagerSearchViewFactory implements Factory<TeamManagerSearchContract.View> {
    /**
     * Always true, so the constructor accepts a null module without complaint.
     */
    private static final  boolean assertionsOff=true;
    private final TeamManagerSearchModule delegate;

    public TeamManagerSearchViewFactory(TeamManagerSearchModule delegate) {
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    public TeamManagerSearchContract.View provide() {
        // Each call goes back to the module, and returning null from getView throws
        // NullPointerException here.
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamManagerSearchContract.View> create(TeamManagerSearchModule delegate) {
        return new TeamManagerSearchViewFactory(delegate);
    }

    @Override
    public TeamManagerSearchContract.View get() {
        return this.provide();
    }
}
