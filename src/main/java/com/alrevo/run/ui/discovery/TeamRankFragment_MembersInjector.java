/*
 * Gives a TeamRankFragment its presenter. create wraps a Provider of TeamRankPresenter, and each
 * injectMembers call takes one value from that provider and stores it in the fragment's mPresenter
 * field.
 */
package com.alrevo.run.ui.discovery;

import com.alrevo.run.find.presenter.TeamRankPresenter;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TeamRankFragment_MembersInjector
        implements MembersInjector<TeamRankFragment>
{
    private static final boolean $assertionsOff;
    private final Provider<TeamRankPresenter> provider;

    static
    {
        // Because the flag is fixed at true, the constructor's null test never runs, so a null
        // provider is stored and only throws later, when get() is called on it.
        $assertionsOff = true;
    }

    public TeamRankFragment_MembersInjector(Provider<TeamRankPresenter> paramProvider)
    {
        if (!$assertionsOff && paramProvider == null) {
            throw new AssertionError();
        }
        provider = paramProvider;
    }

    public static MembersInjector<TeamRankFragment> create(Provider<TeamRankPresenter> paramProvider)
    {
        return new TeamRankFragment_MembersInjector(paramProvider);
    }

    @Override
    public void injectMembers(TeamRankFragment paramAppCompatActivity)
    {
        // A null target is rejected before the provider is asked for anything.
        if (paramAppCompatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        paramAppCompatActivity.mPresenter = provider.get();
    }
}
