/*
 * Describes one recommended run item shown on the home screen: image, link, redirect and display
 * type, and the sharing texts. Every field has a non-null default, so an item with no data reads
 * as 0 or empty.
 */
package com.alrevo.run.model;

import java.io.Serializable;

public class RunPre implements Serializable{
    public int id = 0;
    public String title = "";
    public String image = "";
    public String url = "";
    public int type = 0;
    public String redirect_type = "";
    public int is_share = 0;
    public String share_title = "";
    public String share_content = "";
    public String share_image = "";
    public String show_type = "";     //跑步推荐类型





}
