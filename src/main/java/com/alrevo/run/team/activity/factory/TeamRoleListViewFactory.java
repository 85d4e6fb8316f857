/*
 * Serves TeamRoleListContract.View to Dagger by reading it from the TeamRoleListModule held in
 * delegate. Construction only stores the module; the view is read lazily in provide(), which get()
 * calls.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamRoleListContract;

public final class TeamRoleListViewFactory implements Factory<TeamRoleListContract.View> {
    private static final  boolean assertionsOff=true;
    private final TeamRoleListModule delegate;

    public TeamRoleListViewFactory(TeamRoleListModule delegate) {
        // The condition is always false because assertionsOff is true, so passing null here is
        // accepted and fails later in provide().
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    /**
     * Each get() queries the holder afresh; a null view throws NullPointerException with the
     * message below.
     */
    public TeamRoleListContract.View provide() {
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamRoleListContract.View> create(TeamRoleListModule delegate) {
        return new TeamRoleListViewFactory(delegate);
    }

    @Override
    public TeamRoleListContract.View get() {
        return this.provide();
    }
}
