/*
 * Splits medals into those obtained and those not yet obtained; both lists start empty.
 */
package com.alrevo.run.find.model.bean;

import com.alrevo.run.model.UserMedals;

import java.util.ArrayList;

public class TeamMedals {
    public ArrayList<UserMedals> getMedals = new ArrayList<>();
    public ArrayList<UserMedals> notGetMedsals = new ArrayList<>();
}
