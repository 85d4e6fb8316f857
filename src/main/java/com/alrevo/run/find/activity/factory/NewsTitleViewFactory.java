/*
 * Supplies the NewsTitleView held by a NewsTitleModule. WeimaNewsComponent passes this factory to
 * the presenter factory, and each get calls getView again.
 */
package com.alrevo.run.find.activity.factory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.alrevo.run.find.contract.NewsTitleContract;

public final class NewsTitleViewFactory implements Factory {
    private final NewsTitleModule module;

    public NewsTitleViewFactory(NewsTitleModule module) {
        assert module != null;
        this.module = module;
    }

    public NewsTitleContract.NewsTitleView get() {
        // If getView returns null, this throws NullPointerException with the message below.
        return Preconditions.checkNotNull(
                module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<NewsTitleContract.NewsTitleView> create(NewsTitleModule module) {
        return new NewsTitleViewFactory(module);
    }
}
