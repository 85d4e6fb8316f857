/*
 * Holds one label and value pair of run record data, both as strings. It is Serializable so it can
 * be handed between components.
 */
package com.alrevo.run.model;

import java.io.Serializable;

public class RecordDataBean implements Serializable {
    private String value;
    private String descrption;

    public RecordDataBean() {
    }

    /**
     * The description comes first here, which is the reverse of the field declaration order;
     * swapping the two strings still compiles.
     */
    public RecordDataBean(String descrption, String value) {
        this.descrption = descrption;
        this.value = value;
    }

    public String getDescrption() {
        return descrption;
    }

    public void setDescrption(String descrption) {
        this.descrption = descrption;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
