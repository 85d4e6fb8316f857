/*
 * A team summary with id, name, avatar, name prefix, member count, level, auth flag, distance,
 * mileage as a number and as a string, a description and a coordinate.
 */
package com.alrevo.run.find.model.bean;

public class RunMomentMineTeam {

    /**
     * id : 2862
     * distance : 0.0
     * is_auth : false
     * name_prefix : HRM
     * level : 1
     * total_mileage : 1
     * total_mileage_str : 1
     * member_num : 25
     */

    public int id = 0;
    public String name = "";
    public String avatar = "";
    public String name_prefix = "";
    public int member_num = 0;
    public int level = 0;
    public boolean is_auth = false;
    /**
     * Boxed Doubles that start at 0.0, so they are not null unless set to null.
     */
    public Double distance = 0.0;
    public Double total_mileage = 0.0;
    public String total_mileage_str = "";
    public String dsc = "";

    /**
     * Created eagerly, so lat and lon read 0.0 until assigned.
     */
    public Coordinate coordinate = new Coordinate();

    /**
     * Coordinate has package access, so code outside this package cannot name the type.
     */
    class Coordinate {
        public Double lat = 0.0;
        public Double lon = 0.0;
    }
}
