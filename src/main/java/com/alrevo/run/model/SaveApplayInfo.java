/*
 * Builds an application request: type, applicant name and phone, sex, size, address and team id.
 * The only constructor sets all seven fields, so the declared defaults never survive construction.
 */
package com.alrevo.run.model;

public class SaveApplayInfo {
    public int type = 0;
    public String apply_name = "";
    public String apply_phone = "";
    public int sex = 0;
    public String size = "";
    public String address = "";
    public int team_id = 0;

    /**
     * Argument order follows field order; the several String parameters can be swapped without a
     * compile error.
     */
    public SaveApplayInfo(int type, String apply_name, String apply_phone, int sex, String size, String address, int team_id) {
        this.type = type;
        this.apply_name = apply_name;
        this.apply_phone = apply_phone;
        this.sex = sex;
        this.size = size;
        this.address = address;
        this.team_id = team_id;
    }
}
