package com.alrevo.run.model.theme;

import java.io.Serializable;

/**
 * The image names of the run start countdown: first, second and third frame.
 */
public class RunAnimationBean implements Serializable {
    private String first = "";
    private String second = "";
    private String third = "";

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }
}
