/*
 * Pairs a SportsProject, null until assigned, with a ret string that is already non-null at
 * construction.
 */
package com.alrevo.run.sportplan.model.bean;

public class SportsPrize {
    public SportsTable.SportsProject plan;
    public String ret ="";
}
