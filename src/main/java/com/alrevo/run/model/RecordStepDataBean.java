/*
 * Holds one per-minute sample of a run: the minute index, its step count and stride. It implements
 * Parcelable so a list of samples can travel inside RunRecordStepData.
 */
package com.alrevo.run.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordStepDataBean implements Parcelable {

    private int minute;
    private int step;
    private int stride;


    public RecordStepDataBean(int minute, int step, int stride) {
        this.minute = minute;
        this.step = step;
        this.stride = stride;
    }

    public RecordStepDataBean() {
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them: minute, step, stride. Changing
     * the order or adding a field in only one of the two methods misaligns every later read.
     */
    protected RecordStepDataBean(Parcel in) {
        minute = in.readInt();
        step = in.readInt();
        stride = in.readInt();
    }

    /**
     * Used by RunRecordStepData when it rebuilds its detail list with createTypedArrayList.
     */
    public static final Creator<RecordStepDataBean> CREATOR = new Creator<RecordStepDataBean>() {
        @Override
        public RecordStepDataBean createFromParcel(Parcel in) {
            return new RecordStepDataBean(in);
        }

        @Override
        public RecordStepDataBean[] newArray(int size) {
            return new RecordStepDataBean[size];
        }
    };

    /**
     * Returns 0 because the object holds only ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minute);
        dest.writeInt(step);
        dest.writeInt(stride);
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getStride() {
        return stride;
    }

    public void setStride(int stride) {
        this.stride = stride;
    }
}
