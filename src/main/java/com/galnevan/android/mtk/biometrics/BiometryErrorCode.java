/*
 * Wraps one int status so it can cross a Binder call: the service sets it and the caller reads it
 * back with getErrorCode. A new instance holds 0, which reads as success until something sets it.
 */
package com.galnevan.android.mtk.biometrics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the status code of a call to the biometry service or the caller's database, GUI or verifier back to the caller, as an out parameter.
 * Zero means success.
 */
public class BiometryErrorCode implements Parcelable {
    private int errorCode;

    public BiometryErrorCode() {
    }

    private BiometryErrorCode(Parcel in) {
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
        // The parcel holds just this int, in the order readFromParcel takes it back.
        parcel.writeInt(errorCode);
    }

    /**
     * Public because an AIDL out parameter is filled by reading the reply into the caller's
     * existing object rather than a new one.
     */
    public void readFromParcel(Parcel in) {
        errorCode = in.readInt();
    }

    public static final Parcelable.Creator<BiometryErrorCode> CREATOR = new Parcelable.Creator<BiometryErrorCode>() {
        public BiometryErrorCode createFromParcel(Parcel in) {
            return new BiometryErrorCode(in);
        }

        public BiometryErrorCode[] newArray(int size) {
            return new BiometryErrorCode[size];
        }
    };
}
