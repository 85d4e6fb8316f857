/*
 * Holds a page of points records: the month and yesterday totals, the overall integral and a
 * has_more flag that says whether another page can be fetched.
 */
package com.alrevo.run.model;

import java.util.ArrayList;

public class IntegralList {

    public boolean has_more;
    public int month;
    public int integral;
    public int yestoday;
    public ArrayList<Integral> list;

    /**
     * One points change, with its text description, kind code and kind text, amount and creation
     * time string.
     */
    public class Integral {
        public String description;
        public String kindDes;
        public int integral;
        public String created_at;
        public int kind;
    }

}
