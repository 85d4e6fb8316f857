/*
 * Serializable root of a theme: one home-screen section and one run-screen section, both null
 * until set; LockScreenActivity reaches run settings through getRunConfig().
 */
package com.alrevo.run.model.theme;

import java.io.Serializable;

public class ThemeBean implements Serializable {
    private IndexConfigBean indexConfig;
    private RunConfigBean runConfig;

    public void setIndexConfig(IndexConfigBean indexConfig) {
        this.indexConfig = indexConfig;
    }

    public IndexConfigBean getIndexConfig() {
        return indexConfig;
    }

    public void setRunConfig(RunConfigBean runConfig) {
        this.runConfig = runConfig;
    }

    public RunConfigBean getRunConfig() {
        return runConfig;
    }


}
