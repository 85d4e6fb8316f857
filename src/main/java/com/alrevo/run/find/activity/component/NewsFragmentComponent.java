package com.alrevo.run.find.activity.component;

import dagger.internal.Preconditions;
import com.alrevo.run.find.activity.factory.NewsViewFactory;
import com.alrevo.run.find.activity.factory.NewsModule;
import com.alrevo.run.find.contract.NewsContract;
import com.alrevo.run.find.presenter.NewsPresenter;
import com.alrevo.run.find.presenter.NewsPresenterFactory;
import com.alrevo.run.find.ui.action.NewsFragment_MembersInjector;
import com.alrevo.run.find.ui.action.NewsFragment;

/**
 * Wires a NewsModule into NewsFragment. Instances come only through Builder, whose build
 * rejects a module that was never set.
 */
public final class NewsFragmentComponent implements NewsFragmentInjector {
    private javax.inject.Provider<NewsPresenter> presenterProvider;
    private dagger.MembersInjector<NewsFragment> fragmentInjector;
    private javax.inject.Provider<NewsContract.NewsView> viewProvider;

    private NewsFragmentComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // Each create call takes the field assigned just before it, so this order must stay;
        // reordered, a later provider would be built from null.
        this.viewProvider =
                NewsViewFactory.create(builder.module);

        this.presenterProvider =
                dagger.internal.DoubleCheck.provider(NewsPresenterFactory.create(viewProvider));

        this.fragmentInjector =
                NewsFragment_MembersInjector.create(presenterProvider);
    }

    /**
     * Delegates to the injector built in initialize, fed by presenterProvider.
     */
    @Override
    public void inject(NewsFragment fragment) {
        fragmentInjector.injectMembers(fragment);
    }

    public static final class Builder {
        private NewsModule module;

        private Builder() {

        }

        public NewsFragmentInjector build() {
            // The module is required, so a missing one fails here instead of during injection.
            if (module == null) {
                throw new IllegalStateException(NewsModule.class.getCanonicalName() + " must be set");
            }
            return new NewsFragmentComponent(this);
        }

        public Builder newsModule(NewsModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
