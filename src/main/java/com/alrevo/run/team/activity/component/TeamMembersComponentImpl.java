/*
 * Assembles what a TeamMembersActivity needs from one TeamMemberListModule. Callers take a Builder
 * from builder(), give it the module and call build(). Construction then runs initialize, which
 * links the view factory, a memoized presenter provider and the members injector, and later inject
 * calls reuse that one chain.
 */
package com.alrevo.run.team.activity.component;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import com.alrevo.run.team.activity.TeamMembersActivity;
import com.alrevo.run.team.activity.TeamMembersActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamMemberListViewFactory;
import com.alrevo.run.team.activity.factory.TeamMemberListModule;
import com.alrevo.run.team.contract.TeamMemberListContract;
import com.alrevo.run.team.presenter.TeamMemberPresenter2;
import com.alrevo.run.team.presenter.TeamMemberListPresenterFactory;

import javax.inject.Provider;

/**
 * Wires the view from the TeamMemberListModule into one TeamMemberPresenter2 per component
 * and injects it into TeamMembersActivity.
 */
public final class TeamMembersComponentImpl implements TeamMembersActivityInjector {
    /**
     * Always true, so the constructor's null test on the builder can never throw, and the module
     * check in Builder.build is the only guard on construction.
     */
    private static final boolean assertionsOff=true;
    private Provider<TeamMemberListContract.View> viewProvider;
    private Provider<TeamMemberPresenter2> presenterProvider;
    private MembersInjector<TeamMembersActivity> injector;

    private TeamMembersComponentImpl(Builder builder ) {
        if (!assertionsOff && builder == null) {
            throw new AssertionError();
        } else {
            this.initialize(builder);
        }
    }

    public static TeamMembersComponentImpl.Builder builder() {
        return new TeamMembersComponentImpl.Builder();
    }

    /**
     * Each line uses the field set by the line before it, so moving a line up would hand null to
     * the next factory.
     */
    private void initialize(final Builder builder ) {
        this.viewProvider = TeamMemberListViewFactory.create(builder.module);
        // DoubleCheck makes every inject call on this component get the same presenter instance.
        this.presenterProvider = DoubleCheck.provider(TeamMemberListPresenterFactory.create(this.viewProvider));
        this.injector = TeamMembersActivity_Injector.create(this.presenterProvider);
    }

    @Override
    public void inject(TeamMembersActivity activity) {
        this.injector.injectMembers(activity);
    }

    public static final class Builder {
        private TeamMemberListModule module;

        private Builder() {
        }

        public TeamMembersActivityInjector build() {
            // Fails early with IllegalStateException naming the module class, instead of a
            // NullPointerException when the view factory first calls getView.
            if (this.module == null) {
                throw new IllegalStateException(TeamMemberListModule.class.getCanonicalName() + " must be set");
            } else {
                return new TeamMembersComponentImpl(this);
            }
        }

        public TeamMembersComponentImpl.Builder module(TeamMemberListModule module) {
            // A null argument throws NullPointerException here, and a second call replaces the
            // earlier module.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
