package com.galnevan.android.mtk.biometrics;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnevan.android.mtk.biometrics.PBBiometryVerifyConfig.PBFalseAcceptRate;

/**
 * Biometry trust object, granted when valid and the verified FAR
 * is at least the requested FAR.
 *
 */
public class PBBiometryTrustInternal extends PBBiometryTrust {
    private PBFalseAcceptRate verifiedFar;

    @Override
    public boolean isGranted() {
        // A trust that has not been verified is never granted.
        if (verifiedFar == null)
            return false;
        // compareTo follows the enum's declaration order. The trust is granted when the verified
        // FAR is declared at or after the requested one.
        return (isValid() && (verifiedFar.compareTo(getFalseAcceptRate()) >= 0));
    }

    /**
     * Set the verified FAR.
     *
     * @param far the verified FAR.
     *
     */
    public void setVerifiedFar(PBFalseAcceptRate far) {
        verifiedFar = far;
    }
  
    /**
     * Construct a new trust object.
     *
     * @param id the identity id.
     *
     * @param trusteeName the calling trustee.
     *
     * @param far the requested FAR.
     *
     * @param verifiedFar the verified FAR, or null if not verified.
     *
     * @param blob the blob value.
     *
     * @param valid indication of if trust can be granted.
     *
     */
    public PBBiometryTrustInternal(int id, String trusteeName, PBFalseAcceptRate far, PBFalseAcceptRate verifiedFar, byte[] blob, boolean valid) {
        super(id, trusteeName, far, blob, valid);
        this.verifiedFar = verifiedFar;
    }

    @SuppressWarnings("unused")
    private PBBiometryTrustInternal(Parcel in) {
        super(in);
        // Must come after super(in), since writeToParcel writes verifiedFar after the base fields.
        // readValue lets a null verifiedFar round-trip as null.
        verifiedFar = (PBFalseAcceptRate) in.readValue(getClass().getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The base fields go first, then verifiedFar, mirroring the Parcel constructor's read
        // order.
        super.writeToParcel(parcel, flags);
        parcel.writeValue(verifiedFar);
    }

    public static final Parcelable.Creator<PBBiometryTrustInternal> CREATOR = 
            new Parcelable.Creator<PBBiometryTrustInternal>() {
        public PBBiometryTrustInternal createFromParcel(Parcel in) {
            return new PBBiometryTrustInternal(in);
        }

        public PBBiometryTrustInternal[] newArray(int size) {
            return new PBBiometryTrustInternal[size];
        }
    };    
}
