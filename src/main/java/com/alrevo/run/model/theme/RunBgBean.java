/*
 * Serializable background setting with a type code and a string value for the normal state and for
 * the running state. LockScreenActivity passes the running-state value to ThemeLoader.loadBitmap
 * for its background; type codes default to 0 and values to empty strings.
 */
package com.alrevo.run.model.theme;

import java.io.Serializable;

public class RunBgBean implements Serializable {
    private int nomalStatustype;
    private String nomalStatusvalue = "";
    private int runStatustype;
    private String runStatusvalue = "";

    public void setNomalStatustype(int nomalStatustype) {
        this.nomalStatustype = nomalStatustype;
    }

    public int getNomalStatustype() {
        return nomalStatustype;
    }

    public void setNomalStatusvalue(String nomalStatusvalue) {
        this.nomalStatusvalue = nomalStatusvalue;
    }

    public String getNomalStatusvalue() {
        return nomalStatusvalue;
    }

    public void setRunStatustype(int runStatustype) {
        this.runStatustype = runStatustype;
    }

    public int getRunStatustype() {
        return runStatustype;
    }

    public void setRunStatusvalue(String runStatusvalue) {
        this.runStatusvalue = runStatusvalue;
    }

    public String getRunStatusvalue() {
        return runStatusvalue;
    }
}
