package com.alrevo.run.model.theme;

import java.io.Serializable;

/**
 * One themed icon: its image name, and for tab icons the pressed and the normal image names.
 */
public class BodyIconBean implements Serializable {
    private String value = "";
    private String pressIcon = "";
    private String defalutIcon = "";

    public String getValue() {
        return value;
    }

    public String getPressIcon() {
        return pressIcon;
    }

    public String getDefalutIcon() {
        return defalutIcon;
    }
}
