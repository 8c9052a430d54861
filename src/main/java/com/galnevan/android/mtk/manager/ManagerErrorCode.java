/*
 * Carries one int status back from the manager service across Binder; the caller creates it, the
 * service sets it, and a value left at the default 0 reads as success.
 */
package com.galnevan.android.mtk.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the status code of a call to the manager service back to the caller, as an out parameter.
 * Zero means success.
 */
public class ManagerErrorCode implements Parcelable {
    private int errorCode;

    public ManagerErrorCode() {
    }

    private ManagerErrorCode(Parcel in) {
        readFromParcel(in);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A single int is the whole parcel, so writing and reading must stay symmetric.
        parcel.writeInt(errorCode);
    }

    /**
     * Overwrites the field in place, which is how the caller's own object receives the service's
     * status.
     */
    public void readFromParcel(Parcel in) {
        errorCode = in.readInt();
    }

    public static final Parcelable.Creator<ManagerErrorCode> CREATOR = new Parcelable.Creator<ManagerErrorCode>() {
        public ManagerErrorCode createFromParcel(Parcel in) {
            return new ManagerErrorCode(in);
        }

        public ManagerErrorCode[] newArray(int size) {
            return new ManagerErrorCode[size];
        }
    };
}
