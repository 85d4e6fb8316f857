/*
 * Assembles a TeamNoticeActivity's dependencies from one TeamNoticeModule. A Builder must receive
 * a non-null module before build(). Construction then calls initialize, which links the view
 * factory, a memoized presenter provider and the members injector in that order, and inject
 * applies that injector to whatever activity it is given.
 */
package com.alrevo.run.team.activity.component;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import com.alrevo.run.team.activity.TeamNoticeActivity;
import com.alrevo.run.team.activity.TeamNoticeActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamNoticeViewFactory;
import com.alrevo.run.team.activity.factory.TeamNoticeModule;
import com.alrevo.run.team.contract.TeamNoticeContract;
import com.alrevo.run.team.presenter.TeamNoticePresenter;
import com.alrevo.run.team.presenter.TeamNoticePresenterFactory;

import javax.inject.Provider;

/**
 * Wires the view from the TeamNoticeModule into one TeamNoticePresenter per component
 * and injects it into TeamNoticeActivity.
 */
public final class TeamNoticeComponentImpl implements TeamNoticeActivityInjector {
    /**
     * Always true, so the AssertionError branch is unreachable and construction always reaches
     * initialize.
     */
    private static final boolean assertionsOff=true;
    private Provider<TeamNoticeContract.View> viewProvider;
    private Provider<TeamNoticePresenter> presenterProvider;
    private MembersInjector<TeamNoticeActivity> injector;

    private TeamNoticeComponentImpl(Builder builder ) {
        if (!assertionsOff && builder == null) {
            throw new AssertionError();
        } else {
            this.initialize(builder);
        }
    }

    public static TeamNoticeComponentImpl.Builder builder() {
        return new TeamNoticeComponentImpl.Builder();
    }

    private void initialize(final Builder builder ) {
        this.viewProvider = TeamNoticeViewFactory.create(builder.module);
        // Wrapping in DoubleCheck memoizes the presenter, so every activity injected by this
        // component gets the same TeamNoticePresenter instance.
        this.presenterProvider = DoubleCheck.provider(TeamNoticePresenterFactory.create(this.viewProvider));
        this.injector = TeamNoticeActivity_Injector.create(this.presenterProvider);
    }

    @Override
    public void inject(TeamNoticeActivity activity) {
        this.injector.injectMembers(activity);
    }

    public static final class Builder {
        private TeamNoticeModule module;

        private Builder() {
        }

        public TeamNoticeActivityInjector build() {
            // Guards against build without a module, which would otherwise surface as a
            // NullPointerException in TeamNoticeViewFactory on its first getView call.
            if (this.module == null) {
                throw new IllegalStateException(TeamNoticeModule.class.getCanonicalName() + " must be set");
            } else {
                return new TeamNoticeComponentImpl(this);
            }
        }

        public TeamNoticeComponentImpl.Builder module(TeamNoticeModule module) {
            // Rejects null at once with NullPointerException and returns this for chaining.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
