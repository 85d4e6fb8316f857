/*
 * Gives a TeamMemberFragment its presenter. create wraps a Provider of TeamActionPresenter, and
 * each injectMembers call takes one value from that provider and stores it in the fragment's
 * presenter field.
 */
package com.alrevo.run.team.view.action;

import com.alrevo.run.team.presenter.TeamActionPresenter;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TeamMemberFragment_MembersInjector
        implements MembersInjector<TeamMemberFragment>
{
    private static final boolean $assertionsOff;
    private final Provider<TeamActionPresenter> provider;

    static
    {
        // Because the flag is fixed at true, the constructor's null test never runs, so a null
        // provider is stored and only throws later, when get() is called on it.
        $assertionsOff = true;
    }

    public TeamMemberFragment_MembersInjector(Provider<TeamActionPresenter> paramProvider)
    {
        if (!$assertionsOff && paramProvider == null) {
            throw new AssertionError();
        }
        provider = paramProvider;
    }

    public static MembersInjector<TeamMemberFragment> create(Provider<TeamActionPresenter> paramProvider)
    {
        return new TeamMemberFragment_MembersInjector(paramProvider);
    }

    @Override
    public void injectMembers(TeamMemberFragment paramAppCompatActivity)
    {
        // A null target is rejected before the provider is asked for anything.
        if (paramAppCompatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        paramAppCompatActivity.presenter = provider.get();
    }
}
