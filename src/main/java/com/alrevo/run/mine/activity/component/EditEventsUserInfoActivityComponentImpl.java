/*
 * Wires an EditEventsUserInfoActivity by assigning it a new EventsUserInfoPresenter built on the
 * module's view. Builder takes the module, build checks that it was set, and the resulting
 * component can inject any number of activities with that one module.
 */
package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.EditEventsUserInfoActivity;
import com.alrevo.run.mine.activity.factory.PersonalEventsModule;
import com.alrevo.run.mine.contract.PersonalEventsContract;
import com.alrevo.run.mine.presenter.EventsUserInfoPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each EditEventsUserInfoActivity an EventsUserInfoPresenter built on the view of the
 * PersonalEventsModule, into its presenter field. Instances come only through Builder, whose
 * build rejects a module that was never set.
 */
public final class EditEventsUserInfoActivityComponentImpl implements EditEventsUserInfoActivityInjector {
    private final PersonalEventsModule module;

    private EditEventsUserInfoActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(EditEventsUserInfoActivity target) {
        // getView is called again on every inject rather than cached, so the presenter gets
        // whatever view the module returns at that moment.
        target.presenter = new EventsUserInfoPresenter(module.getView());
    }

    public static final class Builder {
        private PersonalEventsModule module;

        private Builder() {
        }

        public Builder module(PersonalEventsModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public EditEventsUserInfoActivityInjector build() {
            // Since module() rejects null, this only throws when module() was never called, and it
            // fails before any activity is touched.
            if (module == null) {
                throw new IllegalStateException(PersonalEventsModule.class.getCanonicalName() + " must be set");
            }
            return new EditEventsUserInfoActivityComponentImpl(this);
        }
    }
}
