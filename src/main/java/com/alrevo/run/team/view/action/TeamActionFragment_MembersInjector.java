/*
 * Gives a TeamActionFragment its presenter. create wraps a Provider of OfficialActionPresenter,
 * and each injectMembers call takes one value from it and stores it in mPresenter.
 */
package com.alrevo.run.team.view.action;

import com.alrevo.run.team.presenter.OfficialActionPresenter;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class TeamActionFragment_MembersInjector implements MembersInjector<TeamActionFragment> {
  private static final boolean $assertionsOff;
  private final Provider<OfficialActionPresenter> provider;

  static {
    // Because the flag is fixed at true, the constructor's null test never runs, so a null
    // provider is stored and only throws later, when get() is called on it.
    $assertionsOff = true;
  }

  public TeamActionFragment_MembersInjector(Provider<OfficialActionPresenter> paramProvider) {
    if (!$assertionsOff && paramProvider == null) {
      throw new AssertionError();
    }
    this.provider = paramProvider;
  }

  public static MembersInjector<TeamActionFragment> create(Provider<OfficialActionPresenter> paramProvider) {
    return new TeamActionFragment_MembersInjector(paramProvider);
  }

  @Override
  public void injectMembers(TeamActionFragment paramAppCompatActivity) {
    // A null target is rejected before the provider is asked for anything.
    if (paramAppCompatActivity == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    paramAppCompatActivity.mPresenter = this.provider.get();
  }
}
