/*
 * Holds a run's step summary, made of a step type, average and maximum frequency, and a per-minute
 * detail list of RecordStepDataBean samples. It implements Parcelable so the summary and its
 * samples travel together in one Parcel. writeToParcel and the Parcel constructor must stay in the
 * same order (three ints, then the typed list), or the reader misaligns.
 */
package com.alrevo.run.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RunRecordStepData implements Parcelable {
    private int step_type;
    private int avg_frequency;
    private int max_frequency;
    private List<RecordStepDataBean> detail;

    public RunRecordStepData() {
    }

    /**
     * Rebuilds the list with RecordStepDataBean.CREATOR, so each element is read by that class's
     * own Parcel constructor. A list written as null comes back null.
     */
    protected RunRecordStepData(Parcel in) {
        step_type = in.readInt();
        avg_frequency = in.readInt();
        max_frequency = in.readInt();
        detail = in.createTypedArrayList(RecordStepDataBean.CREATOR);
    }

    public static final Creator<RunRecordStepData> CREATOR = new Creator<RunRecordStepData>() {
        @Override
        public RunRecordStepData createFromParcel(Parcel in) {
            return new RunRecordStepData(in);
        }

        @Override
        public RunRecordStepData[] newArray(int size) {
            return new RunRecordStepData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the list last, after the three ints, to match the read order in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(step_type);
        dest.writeInt(avg_frequency);
        dest.writeInt(max_frequency);
        dest.writeTypedList(detail);
    }

    public int getStep_type() {
        return step_type;
    }

    public void setStep_type(int step_type) {
        this.step_type = step_type;
    }

    public int getAvg_frequency() {
        return avg_frequency;
    }

    public void setAvg_frequency(int avg_frequency) {
        this.avg_frequency = avg_frequency;
    }

    public int getMax_frequency() {
        return max_frequency;
    }

    public void setMax_frequency(int max_frequency) {
        this.max_frequency = max_frequency;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<RecordStepDataBean> getDetail() {
        return detail;
    }

    public void setDetail(List<RecordStepDataBean> detail) {
        this.detail = detail;
    }
}
