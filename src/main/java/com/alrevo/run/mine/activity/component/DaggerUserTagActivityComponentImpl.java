package com.alrevo.run.mine.activity.component;

import com.alrevo.run.mine.activity.UserTagActivity;
import com.alrevo.run.mine.activity.factory.UserTagsModule;
import com.alrevo.run.mine.contract.UserTagsContract;
import com.alrevo.run.mine.presenter.TagsPresenter;
import dagger.internal.Preconditions;

/**
 * Gives each UserTagActivity a TagsPresenter built on the view of the UserTagsModule, into
 * its presenter field. Instances come only through Builder, whose build rejects a module that was
 * never set.
 */
public final class DaggerUserTagActivityComponentImpl implements UserTagActivityInjector {
    private final UserTagsModule module;

    private DaggerUserTagActivityComponentImpl(Builder builder) {
        module = builder.module;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void inject(UserTagActivity target) {
        target.presenter = new TagsPresenter(module.getView());
    }

    public static final class Builder {
        private UserTagsModule module;

        private Builder() {
        }

        public Builder module(UserTagsModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public UserTagActivityInjector build() {
            if (module == null) {
                throw new IllegalStateException(UserTagsModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerUserTagActivityComponentImpl(this);
        }
    }
}
