/*
 * Builder holds the ActionGambitModule given to setModule; build checks it and calls the private
 * constructor. The constructor takes the module's view once and gives
 * GambitListActivityMembersInjector a lambda that creates a GambitListPresenter from it. Later
 * inject calls only delegate to that injector, so the presenters all share the captured view.
 */
package com.alrevo.run.find.activity.component;

import com.alrevo.run.find.activity.GambitListActivity;
import com.alrevo.run.find.activity.GambitListActivityMembersInjector;
import com.alrevo.run.find.activity.factory.ActionGambitModule;
import com.alrevo.run.find.contract.ActionGambitContract;
import com.alrevo.run.find.presenter.GambitListPresenter;
import dagger.MembersInjector;
import dagger.internal.Preconditions;

/**
 * Gives each GambitListActivity a GambitListPresenter built on the view of the
 * ActionGambitModule, through GambitListActivityMembersInjector. Instances come only
 * through Builder, whose build rejects a module that was never set.
 */
public final class GambitListComponentImpl implements GambitListInjector {
    /**
     * This field is fixed at construction, so one component keeps one injector for every activity
     * it injects.
     */
    private final MembersInjector<GambitListActivity> injector;

    private GambitListComponentImpl(Builder builder) {
        ActionGambitContract.ActionGambitView view = builder.module.getView();
        // Every get on this lambda builds another GambitListPresenter on the same view object.
        injector = GambitListActivityMembersInjector.create(() -> new GambitListPresenter(view));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(GambitListActivity target) {
        injector.injectMembers(target);
    }

    public static final class Builder {
        private ActionGambitModule module;

        private Builder() {
        }

        public Builder setModule(ActionGambitModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public GambitListInjector build() {
            // This is reached only when setModule was never called, since setModule itself refuses
            // null.
            if (module == null) {
                throw new IllegalStateException(ActionGambitModule.class.getCanonicalName() + " must be set");
            }
            return new GambitListComponentImpl(this);
        }
    }
}
