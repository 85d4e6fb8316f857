/*
 * Holds the result of a saved application: order number, id, size, time, applicant details,
 * messages and price. All strings except order_no start empty rather than null.
 */
package com.alrevo.run.model;

public class SaveApplayInfoSucc {

    public String order_no;
    public int unifrom_id;
    public String size = "";
    public String apply_time = "";
    public String apply_name = "";
    public String apply_phone = "";
    public String msg = "";
    public String price = "";
    public String pay_msg = "";
}
