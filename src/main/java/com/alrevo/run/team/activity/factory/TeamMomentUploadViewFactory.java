/*
 * Exposes the TeamMomentUploadContract.View from a TeamMomentUploadModule as a Dagger Factory.
 * get() simply delegates to provide(), so both paths share the same null check and read the module
 * afresh.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamMomentUploadContract;

public final class TeamMomentUploadViewFactory implements Factory<TeamMomentUploadContract.View> {
    private static final   boolean assertionsOff=true;
    private final TeamMomentUploadModule delegate;

    public TeamMomentUploadViewFactory(TeamMomentUploadModule delegate) {
        // With assertionsOff fixed at true, the left operand is false, so a null module slips
        // through and fails at the first provide() instead.
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    /**
     * Each call reads getView() anew with no caching; a null view throws NullPointerException with
     * the message given here.
     */
    public TeamMomentUploadContract.View provide() {
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamMomentUploadContract.View> create(TeamMomentUploadModule delegate) {
        return new TeamMomentUploadViewFactory(delegate);
    }

    @Override
    public TeamMomentUploadContract.View get() {
        return this.provide();
    }
}
