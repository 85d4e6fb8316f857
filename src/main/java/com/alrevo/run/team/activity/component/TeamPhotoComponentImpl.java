/*
 * Turns a TeamPhotoModule into the objects injected into TeamPhotoActivity. The calls go
 * builder(), module(...), build(), then inject for each activity, and build refuses to run without
 * a module. initialize creates the view factory first because the presenter factory is built from
 * it, and the presenter provider second because the injector is built from that.
 */
package com.alrevo.run.team.activity.component;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import com.alrevo.run.team.activity.TeamPhotoActivity;
import com.alrevo.run.team.activity.TeamPhotoActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamPhotoViewFactory;
import com.alrevo.run.team.activity.factory.TeamPhotoModule;
import com.alrevo.run.team.contract.TeamPhotoContract;
import com.alrevo.run.team.presenter.TeamPhotoPresenter;
import com.alrevo.run.team.presenter.TeamPhotoPresenterFactory;

import javax.inject.Provider;

/**
 * Builds one TeamPhotoPresenter from the TeamPhotoModule's view and injects it into each
 * TeamPhotoActivity passed to inject.
 */
public final class TeamPhotoComponentImpl implements TeamPhotoActivityInjector {
    /**
     * Fixed at true, which makes the builder null test in the constructor always false.
     */
    private static final boolean assertionsOff=true;

    private Provider<TeamPhotoContract.View> viewProvider;
    private Provider<TeamPhotoPresenter> presenterProvider;
    private MembersInjector<TeamPhotoActivity> injector;

    private TeamPhotoComponentImpl(Builder builder ) {
        if (!assertionsOff && builder == null) {
            throw new AssertionError();
        } else {
            this.initialize(builder);
        }
    }

    public static TeamPhotoComponentImpl.Builder builder() {
        return new TeamPhotoComponentImpl.Builder();
    }

    private void initialize(final Builder builder ) {
        this.viewProvider = TeamPhotoViewFactory.create(builder.module);
        // DoubleCheck caches the first TeamPhotoPresenter created and returns it on every later
        // get, including from other threads.
        this.presenterProvider = DoubleCheck.provider(TeamPhotoPresenterFactory.create(this.viewProvider));
        this.injector = TeamPhotoActivity_Injector.create(this.presenterProvider);
    }

    @Override
    public void inject(TeamPhotoActivity activity) {
        this.injector.injectMembers(activity);
    }

    public static final class Builder {
        private TeamPhotoModule module;

        private Builder() {
        }

        public TeamPhotoActivityInjector build() {
            if (this.module == null) {
                // Checked here because neither the constructor nor the view factory checks the
                // module itself.
                throw new IllegalStateException(TeamPhotoModule.class.getCanonicalName() + " must be set");
            } else {
                return new TeamPhotoComponentImpl(this);
            }
        }

        public TeamPhotoComponentImpl.Builder module(TeamPhotoModule module) {
            // Null throws NullPointerException immediately, and repeated calls keep the last
            // module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
