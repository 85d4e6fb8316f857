/*
 * Carries five step counts together in one message object: current, today, yesterday, shoe and
 * "Sever". Callers read or change each count through its getter and setter. The fields start at 0,
 * but the only constructor sets all five, so every instance holds the values the caller passed in.
 */
package com.alrevo.run.model;

public class EventMsg {
    private int mCurrentStep=0;
    private int mTodayStep=0;
    private int mYesterdayStep=0;
    private int mShoeStep=0;
    private int mSeverStep=0;

    /**
     * Argument order matches the getters: current, today, yesterday, shoe, then Sever. Swapping
     * two of these ints still compiles, so check the order at call sites.
     */
    public EventMsg(int mCurrentStep, int mTodayStep, int mYesterdayStep, int mShoeStep,int mSeverStep) {
        this.mCurrentStep = mCurrentStep;
        this.mTodayStep = mTodayStep;
        this.mYesterdayStep = mYesterdayStep;
        this.mShoeStep = mShoeStep;
        this.mSeverStep=mSeverStep;
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }

    public void setCurrentStep(int mCurrentStep) {
        this.mCurrentStep = mCurrentStep;
    }

    public int getTodayStep() {
        return mTodayStep;
    }

    public void setTodayStep(int mTodayStep) {
        this.mTodayStep = mTodayStep;
    }

    public int getYesterdayStep() {
        return mYesterdayStep;
    }

    public void setYesterdayStep(int mYesterdayStep) {
        this.mYesterdayStep = mYesterdayStep;
    }

    public int getShoeStep() {
        return mShoeStep;
    }

    public void setShoeStep(int mShoeStep) {
        this.mShoeStep = mShoeStep;
    }

    public int getSeverStep() {
        return mSeverStep;
    }

    public void setSeverStep(int mSeverStep) {
        this.mSeverStep = mSeverStep;
    }
}
