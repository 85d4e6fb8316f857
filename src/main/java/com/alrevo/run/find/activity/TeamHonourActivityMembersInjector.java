/*
 * Dagger members injector that sets TeamHonourActivity's mPresenter field from a
 * TeamMedalsPresenter provider. The provider's type differs from the activity's name, so the
 * field's type is TeamMedalsPresenter.
 */
package com.alrevo.run.find.activity;

import com.alrevo.run.find.presenter.TeamMedalsPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TeamHonourActivityMembersInjector implements MembersInjector<TeamHonourActivity> {
  private final Provider<TeamMedalsPresenter> provider;

  public TeamHonourActivityMembersInjector(Provider<TeamMedalsPresenter> provider) {  
    assert provider != null;
    this.provider = provider;
  }

  public static MembersInjector<TeamHonourActivity> create(Provider<TeamMedalsPresenter> provider) {  
      return new TeamHonourActivityMembersInjector(provider);
  }

  @Override
  public void injectMembers(TeamHonourActivity teamHonourActivity) {  
    // A null activity is refused before the provider is called.
    if (teamHonourActivity == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    teamHonourActivity.mPresenter = provider.get();
  }
}
