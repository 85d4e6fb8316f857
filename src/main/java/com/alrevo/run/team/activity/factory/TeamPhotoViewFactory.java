/*
 * Adapts a TeamPhotoModule into a Dagger Factory of TeamPhotoContract.View. The factory holds one
 * module for its lifetime and returns whatever view that module holds whenever get() is called.
 */
package com.alrevo.run.team.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.team.contract.TeamPhotoContract;

public final class TeamPhotoViewFactory implements Factory<TeamPhotoContract.View> {
    private static final boolean assertionsOff=true;
    private final TeamPhotoModule delegate;

    public TeamPhotoViewFactory(TeamPhotoModule delegate) {
        // This branch cannot run because assertionsOff is true; a null module is kept and surfaces
        // as a NullPointerException in provide().
        if (!assertionsOff && delegate == null) {
            throw new AssertionError();
        } else {
            this.delegate = delegate;
        }
    }

    /**
     * Nothing is cached here; each get() calls getView(), and a null view throws
     * NullPointerException with this message.
     */
    public TeamPhotoContract.View provide() {
        return Preconditions.checkNotNull(this.delegate.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TeamPhotoContract.View> create(TeamPhotoModule delegate) {
        return new TeamPhotoViewFactory(delegate);
    }

    @Override
    public TeamPhotoContract.View get() {
        return this.provide();
    }
}
