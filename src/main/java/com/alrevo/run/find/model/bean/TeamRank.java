/*
 * A ranking result: the current user's place (number, distance, avatar) and the members' ranks,
 * wrapped in an OfficialEventList.
 */
package com.alrevo.run.find.model.bean;

import com.alrevo.run.model.OfficialEventList;

import java.io.Serializable;

public class TeamRank implements Serializable{

    public MineRank my;
    public OfficialEventList<MemberRank> rank;

    public class MineRank implements Serializable {
        public int no;
        public double distance;
        public String avatar;
    }

    /**
     * One member row: place, nickname, distance, avatar, user id and sex.
     */
    public class MemberRank implements Serializable{
        public int no;
        public String nick_name;
        public double distance;
        public String avatar;
        public int user_id;
        public int sex;
    }
}
