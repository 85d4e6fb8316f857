/*
 * Gives a TeamActionFragment3 its presenter. create wraps a Provider of TeamActionPresenter3, and
 * each injectMembers call takes one value from that provider and stores it in the fragment's
 * mPresenter field.
 */
package com.alrevo.run.team.view.action;

import com.alrevo.run.team.presenter.TeamActionPresenter3;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TeamActionFragment3_MembersInjector
        implements MembersInjector<TeamActionFragment3>
{
    private static final boolean $assertionsOff;
    private final Provider<TeamActionPresenter3> provider;

    static
    {
        // Because the flag is fixed at true, the constructor's null test never runs, so a null
        // provider is stored and only throws later, when get() is called on it.
        $assertionsOff = true;
    }

    public TeamActionFragment3_MembersInjector(Provider<TeamActionPresenter3> paramProvider)
    {
        if (!$assertionsOff && paramProvider == null) {
            throw new AssertionError();
        }
        provider = paramProvider;
    }

    public static MembersInjector<TeamActionFragment3> create(Provider<TeamActionPresenter3> paramProvider)
    {
        return new TeamActionFragment3_MembersInjector(paramProvider);
    }

    @Override
    public void injectMembers(TeamActionFragment3 paramAppCompatActivity)
    {
        // A null target is rejected before the provider is asked for anything.
        if (paramAppCompatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        paramAppCompatActivity.mPresenter = provider.get();
    }
}
