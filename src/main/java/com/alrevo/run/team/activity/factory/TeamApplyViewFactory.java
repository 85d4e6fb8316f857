/*
 * Adapts a TeamApplyModule into a factory for its view, which TeamEditActivityComponent creates
 * once per component.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamApplyContract;

public final class TeamApplyViewFactory implements Factory<TeamApplyContract.View> {
    private static final boolean assertionsOff=true;
    private final TeamApplyModule delegate;

    public TeamApplyViewFactory(TeamApplyModule delegate) {
        // assertionsOff is always true, so this never fires and a null delegate is stored.
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    public TeamApplyContract.View provide() {
        // Reads the view on every call; a null view throws NullPointerException with this message.
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamApplyContract.View> create( TeamApplyModule delegate) {
        return new TeamApplyViewFactory(delegate);
    }

    @Override
    public TeamApplyContract.View get() {
        return this.provide();
    }
}
