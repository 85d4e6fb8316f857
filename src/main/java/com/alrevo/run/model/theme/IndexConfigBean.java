/*
 * Serializable theme section holding icon settings for six home entries: find, run team, run,
 * shop, mine and a new run entry, each a BodyIconBean behind a getter and setter. No field is
 * initialised, so each getter returns null until its setter runs. ThemeBean keeps one instance as
 * indexConfig.
 */
package com.alrevo.run.model.theme;

import java.io.Serializable;

public class IndexConfigBean implements Serializable {
    private BodyIconBean find;
    private BodyIconBean runTeam;
    private BodyIconBean run;
    private BodyIconBean shop;
    private BodyIconBean mine;
    private BodyIconBean runNew;




    public BodyIconBean getFind() {
        return find;
    }

    public void setFind(BodyIconBean find) {
        this.find = find;
    }

    public BodyIconBean getRunTeam() {
        return runTeam;
    }

    public void setRunTeam(BodyIconBean runTeam) {
        this.runTeam = runTeam;
    }

    public BodyIconBean getRun() {
        return run;
    }

    public void setRun(BodyIconBean run) {
        this.run = run;
    }

    public BodyIconBean getShop() {
        return shop;
    }

    public void setShop(BodyIconBean shop) {
        this.shop = shop;
    }

    public BodyIconBean getMine() {
        return mine;
    }

    public void setMine(BodyIconBean mine) {
        this.mine = mine;
    }

    public BodyIconBean getRunNew() {
        return runNew;
    }

    public void setRunNew(BodyIconBean runNew) {
        this.runNew = runNew;
    }
}
