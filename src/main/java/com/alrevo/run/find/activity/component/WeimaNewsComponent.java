/*
 * Builds the object graph for WeimaNewsActivity. Builder collects a required NewsTitleModule, then
 * the constructor runs initialize, which chains the view factory into the presenter factory and
 * then into the activity's members injector. inject hands each activity to that injector. The
 * presenter provider is wrapped in DoubleCheck, so every inject call on one component instance
 * receives the same NewsTitlesPresenter, built on first use from the module's view.
 */
package com.alrevo.run.find.activity.component;

import dagger.internal.Preconditions;
import com.alrevo.run.find.activity.WeimaNewsActivity;
import com.alrevo.run.find.activity.WeimaNewsActivityMembersInjector;
import com.alrevo.run.find.activity.factory.NewsTitleViewFactory;
import com.alrevo.run.find.activity.factory.NewsTitleModule;
import com.alrevo.run.find.contract.NewsTitleContract;
import com.alrevo.run.find.presenter.NewsTitlesPresenter;
import com.alrevo.run.find.presenter.NewsTitlesPresenterFactory;

/**
 * Wires a NewsTitleModule into WeimaNewsActivity. Instances come only through Builder, whose
 * build rejects a module that was never set.
 */
public final class WeimaNewsComponent implements WeimaNewsInjector {
    /**
     * DoubleCheck caches the first presenter it creates, so later calls return that same instance
     * for the component's lifetime.
     */
    private javax.inject.Provider<NewsTitlesPresenter> presenterProvider;
    private dagger.MembersInjector<WeimaNewsActivity> newsInjector;
    private javax.inject.Provider<NewsTitleContract.NewsTitleView> viewProvider;

    private WeimaNewsComponent(Builder builder) {
        // Checked only when assertions are enabled; the constructor is private and reached only
        // from build, which passes itself.
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // Order matters: the presenter factory reads viewProvider and the injector reads
        // presenterProvider, so each must be assigned before the next one is built.
        this.viewProvider =
                NewsTitleViewFactory.create(builder.module);

        this.presenterProvider =
                dagger.internal.DoubleCheck.provider(NewsTitlesPresenterFactory.create(viewProvider));

        this.newsInjector =
                WeimaNewsActivityMembersInjector.create(presenterProvider);
    }

    /**
     * Delegates to the injector built in initialize, fed by presenterProvider.
     */
    @Override
    public void inject(WeimaNewsActivity activity) {
        newsInjector.injectMembers(activity);
    }

    public static final class Builder {
        private NewsTitleModule module;

        private Builder() {

        }

        public WeimaNewsInjector build() {
            // The module is required, so a missing one fails here rather than later, during
            // injection.
            if (module == null) {
                throw new IllegalStateException(NewsTitleModule.class.getCanonicalName() + " must be set");
            }
            return new WeimaNewsComponent(this);
        }

        public Builder newsTitleModule(NewsTitleModule module) {
            // A null module throws NullPointerException here; calling this again replaces the
            // module set earlier.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
