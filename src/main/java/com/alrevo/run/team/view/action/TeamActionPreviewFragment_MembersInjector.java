/*
 * Gives a TeamActionPreviewFragment its presenter. create wraps a Provider of
 * TeamActionPresenter4, and each injectMembers call takes one value from that provider and stores
 * it in the fragment's mPresenter field.
 */
package com.alrevo.run.team.view.action;

import com.alrevo.run.team.presenter.TeamActionPresenter4;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TeamActionPreviewFragment_MembersInjector
        implements MembersInjector<TeamActionPreviewFragment>
{
    private static final boolean $assertionsOff;
    private final Provider<TeamActionPresenter4> provider;

    static
    {
        // Because the flag is fixed at true, the constructor's null test never runs, so a null
        // provider is stored and only throws later, when get() is called on it.
        $assertionsOff = true;
    }

    public TeamActionPreviewFragment_MembersInjector(Provider<TeamActionPresenter4> paramProvider)
    {
        if (!$assertionsOff && paramProvider == null) {
            throw new AssertionError();
        }
        provider = paramProvider;
    }

    public static MembersInjector<TeamActionPreviewFragment> create(Provider<TeamActionPresenter4> paramProvider)
    {
        return new TeamActionPreviewFragment_MembersInjector(paramProvider);
    }

    @Override
    public void injectMembers(TeamActionPreviewFragment paramAppCompatActivity)
    {
        // A null target is rejected before the provider is asked for anything.
        if (paramAppCompatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        paramAppCompatActivity.mPresenter = provider.get();
    }
}
