/*
 * The private constructor, run by build, reads the module's view a single time, and every
 * presenter the provider creates uses that view. inject passes each fragment to the injector
 * stored there, which is shared by every target.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.factory.DiscoveryModule;
import com.alrevo.run.find.contract.DiscoveryContract;
import com.alrevo.run.find.presenter.DiscoveryPresenter;
import com.alrevo.run.find.ui.action.DiscoveryFindFragment;
import com.alrevo.run.find.ui.action.DiscoveryFindFragment_MembersInjector;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each DiscoveryFindFragment a DiscoveryPresenter built on the view of the
 * DiscoveryModule, through DiscoveryFindFragment_MembersInjector. Instances come only through Builder, whose
 * build rejects a module that was never set.
 */
public final class DiscoveryFindFragmentComponentImpl implements DiscoveryFindFragmentInjector {
    private final MembersInjector<DiscoveryFindFragment> injector;

    private DiscoveryFindFragmentComponentImpl(Builder builder) {
        // The view is read once here, so the module must be ready with it before build.
        DiscoveryContract.DiscoveryView view = builder.module.getView();
        // Every get on the provider creates a new presenter over the same view.
        injector = DiscoveryFindFragment_MembersInjector.create(() -> new DiscoveryPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(DiscoveryFindFragment target) {
        // Each target goes through the same injector built in the constructor.
        injector.injectMembers(target);
    }

    public static final class Builder {
        private DiscoveryModule module;

        private Builder() {
        }

        public Builder setModule(DiscoveryModule module) {
            // Null is refused immediately, so build's own check only covers a setter that was
            // never called.
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public DiscoveryFindFragmentInjector build() {
            if (module == null) {
                throw new IllegalStateException(DiscoveryModule.class.getCanonicalName() + " must be set");
            }
            return new DiscoveryFindFragmentComponentImpl(this);
        }
    }
}
