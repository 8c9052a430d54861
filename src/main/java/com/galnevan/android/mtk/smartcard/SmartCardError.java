/*
 * Holds a PC/SC status for the smart-card service's calls as a parcelable int, and turns any
 * status into readable text. The code is a public field, default 0, and travels as the parcel's
 * only int. toString(int) is static and takes a code, so it does not override Object.toString, and
 * printing a SmartCardError object does not give these names.
 */
package com.galnevan.android.mtk.smartcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnevan.android.mtk.api.smartcardio.CardException;

/**
 * Carries the PC/SC status code of a call to the smart-card service back to the caller, as an out
 * parameter. Zero means success.
 */
public class SmartCardError implements Parcelable {
    /**
     * Public and mutable: the service writes it and the caller reads it after the call; 0 means
     * success.
     */
    public int code;

    public SmartCardError() {
    }

    private SmartCardError(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns a readable name for a PC/SC status code, or its hex value for a code with no name here.
     *
     * @param code the PC/SC status code
     * @return the name and meaning of the code
     */
    public static String toString(int code) {
        // Case labels must be distinct compile-time constants, so a CardException status sharing a
        // value with one already listed here will not compile.
        switch (code) {
            // STATUS_NOT_SET is named as the success status, so an unset code reads as no error.
            case CardException.STATUS_NOT_SET:
                return "SCARD_S_SUCCESS: no error";
            case CardException.STATUS_INVALID_PARAMETER:
                return "SCARD_E_INVALID_PARAMETER: invalid parameter";
            case CardException.STATUS_TIMEOUT:
                return "SCARD_E_TIMEOUT: function timeout";
            case CardException.STATUS_SHARING_VIOLATION:
                return "SCARD_E_SHARING_VIOLATION: another thread is using the reader";
            case CardException.STATUS_NO_SMARTCARD:
                return "SCARD_E_NO_SMARTCARD: no smart card in the reader";
            case CardException.STATUS_PROTO_MISMATCH:
                return "SCARD_E_PROTO_MISMATCH: operation is incompatible with the active protocol";
            case CardException.STATUS_NOT_READY:
                return "SCARD_E_NOT_READY: reader is not ready";
            case CardException.STATUS_COMM_ERROR:
                return "SCARD_F_COMM_ERROR: communication error";
            case CardException.STATUS_UNKNOWN_ERROR:
                return "SCARD_F_UNKNOWN_ERROR: unknown error";
            case CardException.STATUS_NOT_TRANSACTED:
                return "SCARD_E_NOT_TRANSACTED: transaction has not been initiated";
            case CardException.STATUS_READER_UNAVAILABLE:
                return "SCARD_E_READER_UNAVAILABLE: reader is unavailable";
            case CardException.STATUS_UNSUPPORTED_FEATURE:
                return "SCARD_E_UNSUPPORTED_FEATURE: feature is not supported";
            case CardException.STATUS_UNSUPPORTED_CARD:
                return "SCARD_W_UNSUPPORTED_CARD: unsupported card type or ATR";
            case CardException.STATUS_UNRESPONSIVE_CARD:
                return "SCARD_W_UNRESPONSIVE_CARD: unresponsive card";
            case CardException.STATUS_REMOVED_CARD:
                return "SCARD_W_REMOVED_CARD: smart card is not present or has been removed";
            case CardException.STATUS_NO_SERVICE:
                return "SCARD_E_NO_SERVICE: smart card service is not running";
            case CardException.STATUS_UNEXPECTED:
                return "SCARD_E_UNEXPECTED: unexpected error";
            case CardException.STATUS_NO_READERS_AVAILABLE:
                return "SCARD_E_NO_READERS_AVAILABLE: no smart card readers found";
            default:
                // Any other code is shown as eight hex digits: 0x1234 gives PC/SC error
                // 0x00001234, and -1 gives 0xFFFFFFFF because %X on a negative int adds 2^32.
                return String.format("PC/SC error 0x%08X", code);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(code);
    }

    public void readFromParcel(Parcel in) {
        // Overwrites code in place, as the out-parameter reply is read into the caller's existing
        // object.
        code = in.readInt();
    }

    public static final Parcelable.Creator<SmartCardError> CREATOR = new Parcelable.Creator<SmartCardError>() {
        public SmartCardError createFromParcel(Parcel in) {
            return new SmartCardError(in);
        }

        public SmartCardError[] newArray(int size) {
            return new SmartCardError[size];
        }
    };
}
