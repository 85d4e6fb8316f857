/*
 * Holds top, a list that starts empty and non-null, of entries that each carry a user's nickname,
 * avatar, plan name and id.
 */
package com.alrevo.run.sportplan.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SportsTableBottom {
    public ArrayList<SportsTableBottomData> top;

    public SportsTableBottom() {
        top = new ArrayList<SportsTableBottomData>();
    }

    public class SportsTableBottomData implements Serializable{
        public String nick_name;
        public String avatar;
        public String runPlan_name;
        public int user_id;
    }
}
