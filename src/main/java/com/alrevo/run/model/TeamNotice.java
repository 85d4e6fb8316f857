/*
 * Holds one team notice: content, team and creator ids, the creator's nickname and role, a
 * deletion flag, the update time and a notice count. It is Serializable, and its only constructor
 * sets all nine fields.
 */
package com.alrevo.run.model;

import java.io.Serializable;

public class TeamNotice implements Serializable {

    public int team_notice_id;
    public String content;
    public int team_id;
    public int is_delete;
    public int created_user_id;
    public String nick_name;
    public String role;
    public String updated_at;
    public int team_notice_num;

    public TeamNotice(int team_notice_id, String content, int team_id, int is_delete, int created_user_id, String nick_name, String role, String updated_at, int team_notice_num) {
        this.team_notice_id = team_notice_id;
        this.content = content;
        this.team_id = team_id;
        this.is_delete = is_delete;
        this.created_user_id = created_user_id;
        this.nick_name = nick_name;
        this.role = role;
        this.updated_at = updated_at;
        this.team_notice_num = team_notice_num;
    }
}
