/*
 * Holds medal groups, each with an id and a name, next to a list of user medals; both lists stay
 * null until assigned.
 */
package com.alrevo.run.find.model.bean;

import com.alrevo.run.model.UserMedals;

import java.util.ArrayList;

public class Medals {

    /**
     * id : 7
     * name : 勋章册名
     */

    public ArrayList<MedalGroup> medal_group;
    public ArrayList<UserMedals> medals;

    public class MedalGroup {
        public int id;
        public String name;
    }


}
