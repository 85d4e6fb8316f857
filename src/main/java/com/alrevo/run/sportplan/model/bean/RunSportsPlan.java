/*
 * Carries one SportsProject in plan, which stays null until a caller assigns it.
 */
package com.alrevo.run.sportplan.model.bean;

public class RunSportsPlan {
    public SportsTable.SportsProject plan;//计划执行
}
