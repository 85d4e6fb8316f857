/*
 * Gives TeamPhotoDetailComponentImpl the TeamStatusContract.View from a TeamStatusModule, wrapped
 * as a Factory for its presenter factory.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamStatusContract;

public final class TeamStatusViewFactory implements Factory<TeamStatusContract.View> {
    /**
     * Constant true, so the constructor never rejects a null module, and provide would then throw
     * NullPointerException.
     */
    private static final  boolean assertionsOff=true;
    private final TeamStatusModule delegate;

    public TeamStatusViewFactory(TeamStatusModule delegate) {
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    public TeamStatusContract.View provide() {
        // Each call reaches getView again, and a null view throws NullPointerException with this
        // message.
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamStatusContract.View> create(TeamStatusModule delegate) {
        return new TeamStatusViewFactory(delegate);
    }

    @Override
    public TeamStatusContract.View get() {
        return this.provide();
    }
}
