/*
 * A team member record with profile and team fields, sortable for an indexed member list. A header
 * word comes from the first letter of the nickname's pinyin; roles 1 and 5 get ☆ instead, and
 * anything that is not A to Z gets #. compareTo puts the ☆ group first, the lettered members next
 * and the # group last, then orders by pinyin.
 */
package com.alrevo.run.find.model.bean;

import android.text.TextUtils;

import com.alrevo.run.util.PinyinUtil;

public class TeamMemberNew implements Comparable<TeamMemberNew>{
    public String id = "";
    public String nick_name = "";
    public String pinyin = "";
    public String avatar = "";
    public int sex = 0;
    public String social_str = "0.0";
    public String integral_str = "0.0";
    public String friends_num = "";
    public String birthday = "";
    public String dsc = "";
    public Double total_mileage = 0.0;
    public String enqueue_time = "";
    public String created_at = "";
    public String userId = "";
    public String wmchat_id = "";
    public String captain_id = "";  // 队长id
    public Boolean is_gag = false;  // 禁言
    public String status = "";
    public Boolean is_captain = false;
    public String team_avatar = "";
    public String team_id = "";
    public String team_name = "";
    public int role = 0;
    public boolean is_attent  = false;  // 我关注过他

    /**
     * Cached values; an empty string means not computed yet, and each getter fills its cache on
     * first use.
     */
    private String pinYin = "";
    private String headerWord = "";

    /**
     * Fills both caches at once while role is still 0. The header word is then fixed as a letter
     * or #, and because it is already non-empty, setting role to 1 or 5 later does not turn it
     * into ☆.
     */
    public TeamMemberNew(String name){
        this.nick_name = name;
        pinYin = PinyinUtil.toPinyin(nick_name);
        getHeaderWord();
    }

    public String getPinYin() {
        if (TextUtils.isEmpty(pinYin)) {
            pinYin = PinyinUtil.toPinyin(nick_name);
        }
        return pinYin;
    }

    public String getName() {
        return nick_name;
    }

    /**
     * Example: a nickname whose pinyin is "zhang" and whose role is 0 gets "Z"; the result is
     * cached after the first call.
     */
    public String getHeaderWord() {
        if (TextUtils.isEmpty(headerWord)) {
            if(role == 1 || role == 5){
                headerWord = "☆";
            } else {
                if (TextUtils.isEmpty(getPinYin())) {
                    headerWord = "#";
                } else {
                    // Takes only the first character of the pinyin and uppercases it.
                    headerWord = getPinYin().substring(0, 1).toUpperCase();
                }
                // A digit or other symbol, such as "3" from "3run", fails the A to Z test and
                // falls into the # group.
                if (!headerWord.matches("[A-Z]")) {
                    headerWord = "#";
                }
            }
        }
        return headerWord;
    }

    @Override
    public int compareTo(TeamMemberNew tmn) {
        if (getHeaderWord().equals("#")
                && !tmn.getHeaderWord().equals("#")) {
            return 1;
        } else if (!getHeaderWord().equals("#")
                && tmn.getHeaderWord().equals("#")) {
            return -1;
        } else if (getHeaderWord().equals("☆")
                && !tmn.getHeaderWord().equals("☆")) {
            return -1;
        } else if (!getHeaderWord().equals("☆")
                && tmn.getHeaderWord().equals("☆")) {
            return 1;
        } else if (getHeaderWord().equals("☆")
                && tmn.getHeaderWord().equals("☆")) {
            // Among ☆ members, role 1 comes before any other role; members of equal rank are then
            // ordered by pinyin.
            if(role == 1 && tmn.role != 1) {
                return -1;
            }
            if(tmn.role == 1 && role != 1) {
                return 1;
            }
            return getPinYin().compareToIgnoreCase(tmn.getPinYin());
        } else {
            // Covers two lettered members or two # members. They are compared by full pinyin,
            // ignoring case, so "li" comes before "wang".
            return getPinYin().compareToIgnoreCase(tmn.getPinYin());
        }
    }
}
