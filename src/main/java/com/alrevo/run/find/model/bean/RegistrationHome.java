/*
 * State for the sign-in home screen: points for the month, sign-in count, gift bag day, current
 * streak, whether the user has signed in, background and card images, avatars, gift bags and the
 * sign-in log.
 */
package com.alrevo.run.find.model.bean;

import java.util.ArrayList;

public class RegistrationHome {

    /**
     * month_integral : 0
     * signin_num : 0
     * bag_day : 0
     * continuous_cur : 0
     * is_signin : false
     */

    public String month_integral = "";
    public int signin_num = 0;
    public int bag_day = 0;
    public String backgrounds = "";
    public int continuous_cur = 0;
    /**
     * Starts as true, unlike the other defaults, which are zero or empty.
     */
    public boolean is_signin = true;
    public String card_image = "";
    /**
     * These three lists have no initializer and stay null until assigned.
     */
    public ArrayList<String> avatars;
    public ArrayList<GiftBags> giftbags;
    public ArrayList<RegistrationHistory> signin_log;

    /**
     * A gift bag entry. level, giftbag_id and condition start at 1, 1 and 7, not at 0.
     */
    public class GiftBags {
        public int state = 0;
        public String url = "";
        public int id = 0;
        public String name = "";
        public int prize_id = 0;
        public int prize_type = 0;
        public int level = 1;
        public int condition = 7;
        public String title = "";
        public int giftbag_id = 1;
        public String image = "";
    }
}
