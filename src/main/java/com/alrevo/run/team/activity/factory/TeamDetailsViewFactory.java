/*
 * Provides a TeamDetailsModule's TeamDetailsContract.View through Factory; create is a static
 * shortcut for the constructor, and get routes to provide.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamDetailsContract;

public final class TeamDetailsViewFactory implements Factory<TeamDetailsContract.View> {
    /**
     * Always true, so the constructor never validates the module, and a null one fails on the
     * first provide.
     */
    private   static final boolean assertionsOff=true;
    private final TeamDetailsModule delegate;

    public TeamDetailsViewFactory(TeamDetailsModule delegate) {
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    public TeamDetailsContract.View provide() {
        // Calls the module on every request and throws NullPointerException when it yields null.
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamDetailsContract.View> create(TeamDetailsModule delegate) {
        return new TeamDetailsViewFactory(delegate);
    }

    @Override
    public TeamDetailsContract.View get() {
        return this.provide();
    }
}
