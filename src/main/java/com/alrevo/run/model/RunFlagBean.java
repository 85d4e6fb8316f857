package com.alrevo.run.model;

/**
 * A mark shown under a run record: 0 shoes used, 1 event joined, 2 medal won.
 */
public class RunFlagBean {
    private int flag;
    private String desc;

    public RunFlagBean(int flag, String desc) {
        this.flag = flag;
        this.desc = desc;
    }

    public int getFlag() {
        return flag;
    }

    public String getDesc() {
        return desc;
    }
}
