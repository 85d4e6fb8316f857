/*
 * Adapts a CardInfoModule into a Dagger Factory so a component can take its view as a Provider,
 * and create only wraps the constructor.
 */
package com.alrevo.run.mine.activity.factory;

import com.alrevo.run.mine.contract.CardInfoContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the CardInfoModule for its view on every get; nothing is cached.
 */
public final class CardInfoViewFactory implements Factory<CardInfoContract.View2> {
    private final CardInfoModule module;

    public CardInfoViewFactory(CardInfoModule module) {
        this.module = module;
    }

    @Override
    public CardInfoContract.View2 get() {
        // getView is the Kotlin accessor for the module's val, so every call yields the same
        // object; a null throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.getView(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CardInfoContract.View2> create(CardInfoModule module) {
        return new CardInfoViewFactory(module);
    }
}
