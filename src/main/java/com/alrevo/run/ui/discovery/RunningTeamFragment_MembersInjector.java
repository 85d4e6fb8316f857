/*
 * Gives a RunningTeamFragment its presenter. create wraps a Provider of TeamPresenter, and each
 * injectMembers call takes one value from that provider and stores it in the fragment's presenter
 * field.
 */
package com.alrevo.run.ui.discovery;

import com.alrevo.run.find.presenter.TeamPresenter;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class RunningTeamFragment_MembersInjector
        implements MembersInjector<RunningTeamFragment>
{
    private static final boolean $assertionsOff;
    private final Provider<TeamPresenter> provider;

    static
    {
        // Because the flag is fixed at true, the constructor's null test never runs, so a null
        // provider is stored and only throws later, when get() is called on it.
        $assertionsOff = true;
    }

    public RunningTeamFragment_MembersInjector(Provider<TeamPresenter> paramProvider)
    {
        if (!$assertionsOff && paramProvider == null) {
            throw new AssertionError();
        }
        provider = paramProvider;
    }

    public static MembersInjector<RunningTeamFragment> create(Provider<TeamPresenter> paramProvider)
    {
        return new RunningTeamFragment_MembersInjector(paramProvider);
    }

    @Override
    public void injectMembers(RunningTeamFragment paramAppCompatActivity)
    {
        // A null target is rejected before the provider is asked for anything.
        if (paramAppCompatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        paramAppCompatActivity.presenter = provider.get();
    }
}
