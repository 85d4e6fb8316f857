/*
 * Supplies a TeamManagerPageContract.View to Dagger by reading it from the TeamManagerPageModule
 * stored in delegate. create() or the constructor stores the module, and get() forwards to
 * provide(), which reads the module's view on every call.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamManagerPageContract;

public final class TeamManagerPageViewFactory implements Factory<TeamManagerPageContract.View> {
    private static final boolean assertionsOff=true;
    private final TeamManagerPageModule delegate;

    public TeamManagerPageViewFactory(TeamManagerPageModule delegate) {
        // assertionsOff is the constant true, so this check never throws and a null delegate is
        // stored; it fails only when provide() dereferences it.
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    /**
     * Each get() calls getView() again; null is rejected with NullPointerException carrying the
     * message below.
     */
    public TeamManagerPageContract.View provide() {
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamManagerPageContract.View> create(TeamManagerPageModule delegate) {
        return new TeamManagerPageViewFactory(delegate);
    }

    @Override
    public TeamManagerPageContract.View get() {
        return this.provide();
    }
}
