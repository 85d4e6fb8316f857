/*
 * Holds a public list of activity types, each with an integer id, a name and a state.
 */
package com.alrevo.run.team.model.http;

import java.util.ArrayList;

public class ActionTypePackage {
    public ArrayList<ActivityTypes> activityTypes;

    public class ActivityTypes{
        public int activity_type_id;
        public String activity_type_name;
        public int state;
    }
}
