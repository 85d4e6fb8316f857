/*
 * Fills the presenter field of a SportsMonthCalendarActivity from a Provider of
 * MonthRecordPresenterImpl. create and the constructor store the provider. Each injectMembers call
 * asks it for an instance and assigns it.
 */
package com.alrevo.run.sportplan.activity;

import com.alrevo.run.sportplan.presenter.MonthRecordPresenterImpl;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SportsMonthCalendarActivity_MembersInjector
    implements MembersInjector<SportsMonthCalendarActivity> {
  private final Provider<MonthRecordPresenterImpl> presenterProvider;

  public SportsMonthCalendarActivity_MembersInjector(
      Provider<MonthRecordPresenterImpl> presenterProvider) {
    // This null check is an assert, so it runs only when assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SportsMonthCalendarActivity> create(
      Provider<MonthRecordPresenterImpl> presenterProvider) {
    return new SportsMonthCalendarActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SportsMonthCalendarActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether repeated injections share one presenter depends on the provider.
    instance.presenter = presenterProvider.get();
  }
}
