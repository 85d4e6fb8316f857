/*
 * Provides TeamQuitContract.View to Dagger from the TeamQuitModule passed to the constructor or to
 * create(). get() routes through provide(), which reads the module's view and throws on null.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamQuitContract;

public final class TeamQuitViewFactory implements Factory<TeamQuitContract.View> {
    private static final   boolean assertionsOff=true;
    private final TeamQuitModule delegate;

    public TeamQuitViewFactory(TeamQuitModule delegate) {
        // assertionsOff is the constant true, so a null module passes and is stored, and the first
        // get() then fails on it.
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    /**
     * getView() is called on each get() with nothing cached; a null view throws
     * NullPointerException carrying this message.
     */
    public TeamQuitContract.View provide() {
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamQuitContract.View> create(TeamQuitModule delegate) {
        return new TeamQuitViewFactory(delegate);
    }

    @Override
    public TeamQuitContract.View get() {
        return this.provide();
    }
}
