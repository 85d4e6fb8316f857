/*
 * Data for sharing sign-in progress: total mileage as a float, the current streak, a share image
 * and a statement text, all starting at zero or empty.
 */
package com.alrevo.run.find.model.bean;

public class RegistrationShare{

    /**
     * total_mileage : 0
     * continuous_cur : 0
     * statements :
     */

    public float total_mileage = 0;
    public int continuous_cur = 0;
    public String share_image = "";
    public String statements = "";
}
