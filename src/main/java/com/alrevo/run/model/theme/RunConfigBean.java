/*
 * Serializable theme section for the run screen: an animation setting, a header background, icons
 * for the start, warm-up, pause, lock, continue and end states, and the camera and GPS option
 * icons. Every field starts null and is filled only through its setter. ThemeBean holds one
 * instance as runConfig, and LockScreenActivity reads getRunConfig().getHeadBg() from it to pick
 * its background.
 */
package com.alrevo.run.model.theme;

import java.io.Serializable;

public class RunConfigBean implements Serializable {

    private RunAnimationBean animation;
    /**
     * LockScreenActivity dereferences this with no null check once the theme reports loaded, so a
     * loaded theme must carry both runConfig and headBg before that screen's onCreate runs.
     */
    private RunBgBean headBg;
    private BodyIconBean startStateIcon;
    private BodyIconBean warmStateIcon;
    private BodyIconBean pauseStateIcon;
    private BodyIconBean lockStateIcon;
    private BodyIconBean continueStateIcon;
    private BodyIconBean endStateIcon;
    private OptionBean optionIcon;

    public RunAnimationBean getAnimation() {
        return animation;
    }

    public void setAnimation(RunAnimationBean animation) {
        this.animation = animation;
    }

    public RunBgBean getHeadBg() {
        return headBg;
    }

    public void setHeadBg(RunBgBean headBg) {
        this.headBg = headBg;
    }

    public BodyIconBean getStartStateIcon() {
        return startStateIcon;
    }

    public void setStartStateIcon(BodyIconBean startStateIcon) {
        this.startStateIcon = startStateIcon;
    }

    public BodyIconBean getWarmStateIcon() {
        return warmStateIcon;
    }

    public void setWarmStateIcon(BodyIconBean warmStateIcon) {
        this.warmStateIcon = warmStateIcon;
    }

    public BodyIconBean getPauseStateIcon() {
        return pauseStateIcon;
    }

    public void setPauseStateIcon(BodyIconBean pauseStateIcon) {
        this.pauseStateIcon = pauseStateIcon;
    }

    public BodyIconBean getLockStateIcon() {
        return lockStateIcon;
    }

    public void setLockStateIcon(BodyIconBean lockStateIcon) {
        this.lockStateIcon = lockStateIcon;
    }

    public BodyIconBean getContinueStateIcon() {
        return continueStateIcon;
    }

    public void setContinueStateIcon(BodyIconBean continueStateIcon) {
        this.continueStateIcon = continueStateIcon;
    }

    public BodyIconBean getEndStateIcon() {
        return endStateIcon;
    }

    public void setEndStateIcon(BodyIconBean endStateIcon) {
        this.endStateIcon = endStateIcon;
    }

    public OptionBean getOptionIcon() {
        return optionIcon;
    }

    public void setOptionIcon(OptionBean optionIcon) {
        this.optionIcon = optionIcon;
    }
}
