/*
 * Gives a TeamMemberNewActivity its presenter. create wraps a Provider of MemberPresenter, and
 * each injectMembers call takes one value from that provider and stores it in the activity's
 * presenter field.
 */
package com.alrevo.run.ui.activity;

import com.alrevo.run.find.presenter.MemberPresenter;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TeamMemberNewActivityInjector
        implements MembersInjector<TeamMemberNewActivity>
{
    private static final boolean $assertionsOff;
    private final Provider<MemberPresenter> provider;

    static
    {
        // Because the flag is fixed at true, the constructor's null test never runs, so a null
        // provider is stored and only throws later, when get() is called on it.
        $assertionsOff = true;
    }

    public TeamMemberNewActivityInjector(Provider<MemberPresenter> paramProvider)
    {
        if (!$assertionsOff && paramProvider == null) {
            throw new AssertionError();
        }
        provider = paramProvider;
    }

    public static MembersInjector<TeamMemberNewActivity> create(Provider<MemberPresenter> paramProvider)
    {
        return new TeamMemberNewActivityInjector(paramProvider);
    }

    @Override
    public void injectMembers(TeamMemberNewActivity paramAppCompatActivity)
    {
        // A null target is rejected before the provider is asked for anything.
        if (paramAppCompatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        paramAppCompatActivity.presenter = provider.get();
    }
}
