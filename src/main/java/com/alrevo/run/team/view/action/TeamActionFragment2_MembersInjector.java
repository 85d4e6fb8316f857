/*
 * Gives a TeamActionFragment2 its presenter. create wraps a Provider of CustomActionPresenter, and
 * each injectMembers call takes one value from that provider and stores it in the fragment's
 * mPresenter field.
 */
package com.alrevo.run.team.view.action;

import com.alrevo.run.team.presenter.CustomActionPresenter;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TeamActionFragment2_MembersInjector
        implements MembersInjector<TeamActionFragment2>
{
    private static final boolean $assertionsOff;
    private final Provider<CustomActionPresenter> provider;

    static
    {
        // Because the flag is fixed at true, the constructor's null test never runs, so a null
        // provider is stored and only throws later, when get() is called on it.
        $assertionsOff = true;
    }

    public TeamActionFragment2_MembersInjector(Provider<CustomActionPresenter> paramProvider)
    {
        if (!$assertionsOff && paramProvider == null) {
            throw new AssertionError();
        }
        provider = paramProvider;
    }

    public static MembersInjector<TeamActionFragment2> create(Provider<CustomActionPresenter> paramProvider)
    {
        return new TeamActionFragment2_MembersInjector(paramProvider);
    }

    @Override
    public void injectMembers(TeamActionFragment2 paramAppCompatActivity)
    {
        // A null target is rejected before the provider is asked for anything.
        if (paramAppCompatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        paramAppCompatActivity.mPresenter = provider.get();
    }
}
