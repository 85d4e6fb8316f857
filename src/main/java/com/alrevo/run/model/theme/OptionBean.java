/*
 * Serializable pair of camera and GPS icon strings, held by RunConfigBean as optionIcon; both
 * start empty, so a getter returns null only after a null is set.
 */
package com.alrevo.run.model.theme;

import java.io.Serializable;

public class OptionBean implements Serializable {
    private String cameraIcon = "";
    private String gpsIcon = "";

    public String getCameraIcon() {
        return cameraIcon;
    }

    public void setCameraIcon(String cameraIcon) {
        this.cameraIcon = cameraIcon;
    }

    public String getGpsIcon() {
        return gpsIcon;
    }

    public void setGpsIcon(String gpsIcon) {
        this.gpsIcon = gpsIcon;
    }
}
