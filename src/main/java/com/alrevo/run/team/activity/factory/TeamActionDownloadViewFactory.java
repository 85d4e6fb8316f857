/*
 * Serves the TeamActionDownloadContract.View held by a TeamActionDownloadModule as a factory:
 * create builds it, get forwards to provide, and provide reads the module's view each time and
 * refuses null.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamActionDownloadContract;

public final class TeamActionDownloadViewFactory implements Factory<TeamActionDownloadContract.View> {
    private static final boolean assertionsOff=true;
    private final TeamActionDownloadModule delegate;

    /**
     * A null delegate is accepted here and only fails once get() reaches getView().
     */
    public TeamActionDownloadViewFactory(TeamActionDownloadModule delegate) {
        // assertionsOff is always true, so this condition is false for every delegate and the else
        // branch runs.
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    /**
     * There is no caching; null from the holder raises NullPointerException.
     */
    public TeamActionDownloadContract.View provide() {
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * TeamActionFragmentComponent calls this once, in its constructor.
     */
    public static Factory<TeamActionDownloadContract.View> create(TeamActionDownloadModule delegate) {
        return new TeamActionDownloadViewFactory(delegate);
    }

    @Override
    public TeamActionDownloadContract.View get() {
        return this.provide();
    }
}
