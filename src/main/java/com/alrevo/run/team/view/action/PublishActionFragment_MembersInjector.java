/*
 * Gives a PublishActionFragment its presenter. create wraps a Provider of TeamActionPresenter2,
 * and each injectMembers call takes one value from that provider and assigns it to the fragment's
 * presenter field.
 */
package com.alrevo.run.team.view.action;

import com.alrevo.run.team.presenter.TeamActionPresenter2;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class PublishActionFragment_MembersInjector
        implements MembersInjector<PublishActionFragment>
{
    private static final boolean $assertionsOff;
    private final Provider<TeamActionPresenter2> provider;

    static
    {
        // Because the flag is fixed at true, the constructor's null test never runs, so a null
        // provider is stored and only throws later, when get() is called on it.
        $assertionsOff = true;
    }

    public PublishActionFragment_MembersInjector(Provider<TeamActionPresenter2> paramProvider)
    {
        if (!$assertionsOff && paramProvider == null) {
            throw new AssertionError();
        }
        provider = paramProvider;
    }

    public static MembersInjector<PublishActionFragment> create(Provider<TeamActionPresenter2> paramProvider)
    {
        return new PublishActionFragment_MembersInjector(paramProvider);
    }

    @Override
    public void injectMembers(PublishActionFragment paramAppCompatActivity)
    {
        // A null target is rejected before the provider is asked for anything.
        if (paramAppCompatActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        paramAppCompatActivity.presenter = provider.get();
    }
}
