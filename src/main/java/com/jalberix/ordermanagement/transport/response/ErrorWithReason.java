/*
 * Carries an error code with a reason string and lets it pass through a Parcel. writeToParcel
 * writes the code and then the reason, and the private Parcel constructor reads them back in the
 * same order, so the two must change together. CREATOR builds instances through that constructor.
 */
package com.jalberix.ordermanagement.transport.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper for an error code and its human-readable reason.
 */
public class ErrorWithReason implements Parcelable {
    public static final Creator<ErrorWithReason> CREATOR = new Creator<ErrorWithReason>() {
        @Override
        public ErrorWithReason createFromParcel(Parcel parcel) {
            return new ErrorWithReason(parcel);
        }

        @Override
        public ErrorWithReason[] newArray(int i) {
            return new ErrorWithReason[i];
        }
    };
    /**
     * Public and mutable: the response classes set it directly and treat 0 as no error.
     */
    public int code;
    private String reason;

    public ErrorWithReason(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public ErrorWithReason(int code) {
        this.code = code;
        reason = "";
    }

    private ErrorWithReason(Parcel parcel) {
        code = parcel.readInt();
        reason = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
        parcel.writeString(reason);
    }

    public String getReason() {
        return reason;
    }
}
