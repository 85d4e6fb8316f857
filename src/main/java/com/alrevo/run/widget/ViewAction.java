/*
 * Base type for an action run against a ViewHolder and a CommonDialog, made Parcelable so it can
 * travel in a Bundle or Intent. No data is written to the parcel. The creator rebuilds each
 * read-back action as a new anonymous subclass whose performAction does nothing, so a subclass's
 * behaviour and fields do not survive parceling.
 */
package com.alrevo.run.widget;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ViewAction implements Parcelable {
    protected ViewAction() {
    }

    protected abstract void performAction(ViewHolder holder, CommonDialog dialog);

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected ViewAction(Parcel in) {
    }

    /**
     * Android looks up this static field to unparcel a ViewAction.
     */
    public static final Parcelable.Creator<ViewAction> CREATOR = new Parcelable.Creator<ViewAction>() {
        public ViewAction createFromParcel(Parcel source) {
            return createAction(source);
        }

        public ViewAction[] newArray(int size) {
            return createArray(size);
        }

        protected ViewAction createAction(Parcel in) {
            return new ViewAction(in) {
                @Override
                protected void performAction(ViewHolder holder, CommonDialog dialog) {

                }
            };
        }

        protected ViewAction[] createArray(int size) {
            return new ViewAction[size];
        }

    };
}
