/*
 * Describes sign-in prizes: a list of Gift entries plus one single prize. Both stay null until
 * assigned, while each Gift's strings start empty and its points start at 0.
 */
package com.alrevo.run.find.model.bean;

import java.util.ArrayList;

public class RegistrationGift {
    public ArrayList<Gift> prize_list;
    public Gift prize;
    public class Gift{
        /**
         * dsc :
         * integral : 50
         * name : vbh
         */
        public String img = "";
        public String dsc = "";
        public int integral = 0;
        public String name = "";
    }
}
