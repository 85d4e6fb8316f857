/*
 * Carries two strings (today and sportDate), a step count and two doubles as a Parcelable, with a
 * toString that prints the same five values for logging. The only constructor reads from a Parcel,
 * so instances come from CREATOR or from this package and its subclasses.
 */
package com.alrevo.run.iot.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WalkStepDataInfo implements Parcelable{

    private String today;
    private String sportDate;
    private int stepNum;
    private double km;
    private double kaluli;

    protected WalkStepDataInfo(Parcel in) {
        // Reads follow writeToParcel's order: two strings, the int, then km and kaluli as doubles.
        today = in.readString();
        sportDate = in.readString();
        stepNum = in.readInt();
        km = in.readDouble();
        kaluli = in.readDouble();
    }

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getSportDate() {
        return sportDate;
    }

    public void setSportDate(String sportDate) {
        this.sportDate = sportDate;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public double getKm() {
        return km;
    }

    public void setKm(double km) {
        this.km = km;
    }

    public double getKaluli() {
        return kaluli;
    }

    public void setKaluli(double kaluli) {
        this.kaluli = kaluli;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(today);
        dest.writeString(sportDate);
        dest.writeInt(stepNum);
        dest.writeDouble(km);
        dest.writeDouble(kaluli);
    }

    public static final Creator<WalkStepDataInfo> CREATOR = new Creator<WalkStepDataInfo>() {
        @Override
        public WalkStepDataInfo createFromParcel(Parcel in) {
            return new WalkStepDataInfo(in);
        }

        @Override
        public WalkStepDataInfo[] newArray(int size) {
            return new WalkStepDataInfo[size];
        }
    };

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not. For example, stepNum
        // 1200 with a null today gives today='null' and stepNum=1200, and doubles use Java's
        // default formatting, such as 3.0.
        return "WalkStepDataInfo{" +
                "today='" + today + '\'' +
                ", sportDate='" + sportDate + '\'' +
                ", stepNum=" + stepNum +
                ", km=" + km +
                ", kaluli=" + kaluli +
                '}';
    }
}
