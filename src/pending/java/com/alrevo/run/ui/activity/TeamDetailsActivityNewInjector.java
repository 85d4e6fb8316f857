package com.alrevo.run.ui.activity;

import com.alrevo.run.find.presenter.TeamJoinPresenter;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TeamDetailsActivityNewInjector
        implements MembersInjector<TeamDetailsActivityNew>
{
    /**
     * Always true after the static block, so the null check on the provider never fires.
     */
    private static final boolean $assertionsOff;
    private final Provider<TeamJoinPresenter> provider;

    static
    {
        $assertionsOff = true;
    }

    public TeamDetailsActivityNewInjector(Provider<TeamJoinPresenter> paramProvider)
    {
        // A null provider is not caught here; the failure appears at get() in injectMembers.
        if (!$assertionsOff && paramProvider == null) {
            throw new AssertionError();
        }
        provider = paramProvider;
    }

    public static MembersInjector<TeamDetailsActivityNew> create(Provider<TeamJoinPresenter> paramProvider)
    {
        return new TeamDetailsActivityNewInjector(paramProvider);
    }

    @Override
    public void injectMembers(TeamDetailsActivityNew paramAppCompatActivity)
    {
        if (paramAppCompatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Every injection asks the provider again and replaces the activity's current presenter.
        paramAppCompatActivity.mPresenter = provider.get();
    }
}
