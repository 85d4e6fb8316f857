/*
 * A mutable record of stored gait figures tagged with an hour and a minutes value. It holds the
 * same step, foot-position, rotation and double-valued metrics as RealTimeSportsData, but has no
 * totalStep. It is what BleCallbacks.SportsDataListener.onSportsData receives. Parcelling writes
 * 15 ints (hour, minutes, then the counts) followed by 4 doubles, and the Parcel constructor reads
 * them back in that order.
 */
package com.jalmerel.icomwellblesdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Nothing in this class derives a total from the per-pace step counts, and it has no common parent
 * with RealTimeSportsData.
 */
public class SportsData implements Parcelable {
    //小时
    private int hour;
    //分钟
    private int minutes;
    //走步数
    private int walkStep;
    /**
     * Has no label; it is parcelled fifth, after walkStep.
     */
    private int slowStep;
    /**
     * Parcelled sixth, between slowStep and runStep.
     */
    private int fastStep;
    //跑步数
    private int runStep;
    //脚点落地位置 前脚掌
    private int frontFoot;
    //脚点落地位置 中脚掌
    private int middleFoot;
    //脚点落地位置 后脚掌
    private int backFoot;
    //内外八字 内八
    private int innerFoot;
    //内外八字 中间
    private int normalFoot;
    //内外八字 外八
    private int outerFoot;
    //内外旋 内旋
    private int neiFan;

    //内外旋 正常
    private int normalFan;

    //内外旋 外旋
    private int waiFan;

    //起跳高度
    private double jumpHeight;

    //脚压
    private double pressure;

    //触地时间
    private double touchGroundTime;

    //腾空时间
    private double inAirTime;

    /**
     * Leaves every int at 0 and every double at 0.0, so an unfilled record reads as hour 0,
     * minutes 0.
     */
    public SportsData() {
    }

    public int getHour() {
        return hour;
    }

    /**
     * No setter checks its range: setHour(25) or setMinutes(-1) is stored as given, and getters
     * return the stored value unchanged.
     */
    public void setJumpHeight(double jumpHeight) {
        this.jumpHeight = jumpHeight;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getWalkStep() {
        return walkStep;
    }

    public void setTouchGroundTime(double touchGroundTime) {
        this.touchGroundTime = touchGroundTime;
    }

    public void setWalkStep(int walkStep) {
        this.walkStep = walkStep;
    }

    public int getRunStep() {
        return runStep;
    }

    public void setInAirTime(double inAirTime) {
        this.inAirTime = inAirTime;
    }

    public void setRunStep(int runStep) {
        this.runStep = runStep;
    }

    public int getFrontFoot() {
        return frontFoot;
    }

    public void setFrontFoot(int frontFoot) {
        this.frontFoot = frontFoot;
    }

    public int getMiddleFoot() {
        return middleFoot;
    }

    public void setMiddleFoot(int middleFoot) {
        this.middleFoot = middleFoot;
    }

    public int getBackFoot() {
        return backFoot;
    }

    public void setBackFoot(int backFoot) {
        this.backFoot = backFoot;
    }

    public int getInnerFoot() {
        return innerFoot;
    }

    public void setInnerFoot(int innerFoot) {
        this.innerFoot = innerFoot;
    }

    public int getNormalFoot() {
        return normalFoot;
    }

    public void setNormalFoot(int normalFoot) {
        this.normalFoot = normalFoot;
    }

    public int getOuterFoot() {
        return outerFoot;
    }

    public void setOuterFoot(int outerFoot) {
        this.outerFoot = outerFoot;
    }

    public int getNeiFan() {
        return neiFan;
    }

    public void setNeiFan(int neiFan) {
        this.neiFan = neiFan;
    }

    public int getNormalFan() {
        return normalFan;
    }

    public void setNormalFan(int normalFan) {
        this.normalFan = normalFan;
    }

    public int getWaiFan() {
        return waiFan;
    }

    public void setWaiFan(int waiFan) {
        this.waiFan = waiFan;
    }

    public double getJumpHeight() {
        return jumpHeight;
    }

    public void setSlowStep(int slowStep) {
        this.slowStep = slowStep;
    }

    public double getPressure() {
        return pressure;
    }

    public void setFastStep(int fastStep) {
        this.fastStep = fastStep;
    }

    public double getTouchGroundTime() {
        return touchGroundTime;
    }

    public double getInAirTime() {
        return inAirTime;
    }

    public int getSlowStep() {
        return slowStep;
    }

    public int getFastStep() {
        return fastStep;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prints all 19 fields in the same order they are parcelled.
     */
    @Override
    public String toString() {
        return "SportsData{" +
                "hour=" + hour +
                ", minutes=" + minutes +
                ", walkStep=" + walkStep +
                ", slowStep=" + slowStep +
                ", fastStep=" + fastStep +
                ", runStep=" + runStep +
                ", frontFoot=" + frontFoot +
                ", middleFoot=" + middleFoot +
                ", backFoot=" + backFoot +
                ", innerFoot=" + innerFoot +
                ", normalFoot=" + normalFoot +
                ", outerFoot=" + outerFoot +
                ", neiFan=" + neiFan +
                ", normalFan=" + normalFan +
                ", waiFan=" + waiFan +
                ", jumpHeight=" + jumpHeight +
                ", pressure=" + pressure +
                ", touchGroundTime=" + touchGroundTime +
                ", inAirTime=" + inAirTime +
                '}';
    }

    /**
     * Reads are positional, so hour and minutes must take the first two int slots in that order.
     * Swapping them would turn hour 7, minutes 45 into hour 45, minutes 7 without any error. The 4
     * readDouble calls must stay after all 15 ints.
     */
    protected SportsData(Parcel in) {
        hour = in.readInt();
        minutes = in.readInt();
        walkStep = in.readInt();
        slowStep = in.readInt();
        fastStep = in.readInt();
        runStep = in.readInt();
        frontFoot = in.readInt();
        middleFoot = in.readInt();
        backFoot = in.readInt();
        innerFoot = in.readInt();
        normalFoot = in.readInt();
        outerFoot = in.readInt();
        neiFan = in.readInt();
        normalFan = in.readInt();
        waiFan = in.readInt();
        jumpHeight = in.readDouble();
        pressure = in.readDouble();
        touchGroundTime = in.readDouble();
        inAirTime = in.readDouble();
    }

    /**
     * Writes hour and minutes first, then the 13 counts, then the 4 doubles. The flags argument is
     * ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hour);
        dest.writeInt(minutes);
        dest.writeInt(walkStep);
        dest.writeInt(slowStep);
        dest.writeInt(fastStep);
        dest.writeInt(runStep);
        dest.writeInt(frontFoot);
        dest.writeInt(middleFoot);
        dest.writeInt(backFoot);
        dest.writeInt(innerFoot);
        dest.writeInt(normalFoot);
        dest.writeInt(outerFoot);
        dest.writeInt(neiFan);
        dest.writeInt(normalFan);
        dest.writeInt(waiFan);
        dest.writeDouble(jumpHeight);
        dest.writeDouble(pressure);
        dest.writeDouble(touchGroundTime);
        dest.writeDouble(inAirTime);
    }

    /**
     * Parcelable requires this field under the exact name CREATOR. createFromParcel builds through
     * the protected Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<SportsData> CREATOR = new Parcelable.Creator<SportsData>() {
        @Override
        public SportsData createFromParcel(Parcel in) {
            return new SportsData(in);
        }

        @Override
        public SportsData[] newArray(int size) {
            return new SportsData[size];
        }
    };
}
