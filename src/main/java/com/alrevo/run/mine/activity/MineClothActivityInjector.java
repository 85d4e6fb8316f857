/*
 * Fills a MineClothActivity's presenter field with whatever the held provider returns at injection
 * time.
 */
package com.alrevo.run.mine.activity;

import com.alrevo.run.mine.presenter.UnionApplyPresenter;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Sets the presenter of a MineClothActivity from the provider.
 */
public final class MineClothActivityInjector implements MembersInjector<MineClothActivity> {
    private final Provider<UnionApplyPresenter> presenterProvider;

    public MineClothActivityInjector(Provider<UnionApplyPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    /**
     * Same as the constructor; the provider is only stored here and first called in injectMembers.
     */
    public static MembersInjector<MineClothActivity> create(Provider<UnionApplyPresenter> presenterProvider) {
        return new MineClothActivityInjector(presenterProvider);
    }

    @Override
    public void injectMembers(MineClothActivity instance) {
        // Fails fast on a null target, before any UnionApplyPresenter is requested.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injection calls get() again, so the provider alone decides if instances are shared.
        instance.presenter = presenterProvider.get();
    }
}
