/*
 * Supplies TeamPhotoDetailActivity with a TeamSettingPresenter whose view comes from a
 * TeamStatusModule through TeamStatusViewFactory. The builder must be given that module before
 * build, and construction then runs initialize once. Each inject call applies the same members
 * injector, and so the same cached presenter, to the given activity.
 */
package com.alrevo.run.team.activity.component;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import com.alrevo.run.team.activity.TeamPhotoDetailActivity;
import com.alrevo.run.team.activity.TeamPhotoDetailActivity_Injector;
import com.alrevo.run.team.activity.factory.TeamStatusViewFactory;
import com.alrevo.run.team.activity.factory.TeamStatusModule;
import com.alrevo.run.team.contract.TeamStatusContract;
import com.alrevo.run.team.presenter.TeamSettingPresenter;
import com.alrevo.run.team.presenter.TeamSettingPresenterFactory;

import javax.inject.Provider;

/**
 * Wires the TeamStatusModule's TeamStatusContract view into a single TeamSettingPresenter
 * and injects it into TeamPhotoDetailActivity instances.
 */
public final class TeamPhotoDetailComponentImpl implements TeamPhotoDetailActivityInjector {
    /**
     * Always true, so a null builder would never raise the AssertionError, and build only ever
     * calls the constructor with itself.
     */
    private static final boolean assertionsOff=true;

    private Provider<TeamStatusContract.View> viewProvider;
    private Provider<TeamSettingPresenter> presenterProvider;
    private MembersInjector<TeamPhotoDetailActivity> injector;

    private TeamPhotoDetailComponentImpl(Builder builder ) {
        if (!assertionsOff && builder == null) {
            throw new AssertionError();
        } else {
            this.initialize(builder);
        }
    }

    /**
     * Returns a new Builder each time, and its module starts null.
     */
    public static TeamPhotoDetailComponentImpl.Builder builder() {
        return new TeamPhotoDetailComponentImpl.Builder();
    }

    /**
     * Order is required: the presenter factory takes viewProvider and the injector takes
     * presenterProvider, so each must already be assigned.
     */
    private void initialize(final Builder builder ) {
        // The view factory keeps the module and asks it for the view on each get, throwing
        // NullPointerException if getView returns null.
        this.viewProvider = TeamStatusViewFactory.create(builder.module);
        // DoubleCheck ensures every inject call on this component receives the same presenter.
        this.presenterProvider = DoubleCheck.provider(TeamSettingPresenterFactory.create(this.viewProvider));
        this.injector = TeamPhotoDetailActivity_Injector.create(this.presenterProvider);
    }

    @Override
    public void inject(TeamPhotoDetailActivity activity) {
        this.injector.injectMembers(activity);
    }

    public static final class Builder {
        private TeamStatusModule module;

        private Builder() {
        }

        public TeamPhotoDetailActivityInjector build() {
            // Without this check a missing module would surface only later, as a
            // NullPointerException inside TeamStatusViewFactory.provide.
            if (this.module == null) {
                throw new IllegalStateException(TeamStatusModule.class.getCanonicalName() + " must be set");
            } else {
                return new TeamPhotoDetailComponentImpl(this);
            }
        }

        public TeamPhotoDetailComponentImpl.Builder module(TeamStatusModule module) {
            // checkNotNull throws NullPointerException on null, so build never sees a module that
            // was explicitly set to null.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
