package com.galnevan.android.mtk.biometrics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import com.galnevan.android.mtk.biometrics.PBBiometryVerifyConfig.PBFalseAcceptRate;

/**
 * Biometry trust object.
 *
 */
public abstract class PBBiometryTrust implements Parcelable {
    /**
     * Every field except valid is final. Nothing shown sets valid back to true once invalidate has
     * cleared it.
     */
    protected final int id;
    protected final String trusteeName;
    protected final PBFalseAcceptRate far;
    protected final byte[] blob;
    protected boolean valid;

    /**
     * Get the id associated with this object.
     *
     * @return the id.
     *
     */
    public int getId() {
        return id;
    }

    /**
     * Get the trustee name.
     *
     * @return the access trustee name.
     *
     */
    public String getTrusteeName() {
        return trusteeName;
    }

    /**
     * Get the far (requested false accept rate).
     *
     * @return the far.
     *
     */
    public PBFalseAcceptRate getFalseAcceptRate() {
        return far;
    }

    /**
     * Get the blob.
     *
     * @return the blob.
     *
     */
    public byte[] getBlob() {
        return blob;
    }

    /**
     * Check if this trust has been granted.
     *
     * @return true if this trust has been granted.
     *
     */
    public abstract boolean isGranted();
    
    /**
     * Check whether this trust can be granted.
     *
     * @return true if this trust can be granted.
     *
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Invalidate this trust.
     *
     */
    public void invalidate() {
        valid = false;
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
     * @param blob the blob value.
     *
     * @param valid indication of if trust can be granted.
     *
     */
    protected PBBiometryTrust(int id, String trusteeName, PBFalseAcceptRate far, byte[] blob, boolean valid) {
        this.id = id;
        this.trusteeName = trusteeName;
        this.far = far;
        this.blob = blob;
        this.valid = valid;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them. Subclasses call this first and
     * then read their own fields.
     */
    protected PBBiometryTrust(Parcel in) {
        id = in.readInt();
        trusteeName = in.readString();
        // The FAR travels by enum name, so it must be non-null when written, and renamed constants
        // fail in valueOf.
        far = PBFalseAcceptRate.valueOf(in.readString());
        // A negative length marks a null blob
        int len = in.readInt();
        if (len >= 0) {
            blob = new byte[len];
            in.readByteArray(blob);
        } else
            blob = null;
        // valid travels as an int, where 1 means true and anything else reads as false.
        valid = (in.readInt() == 1);
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(trusteeName);
        parcel.writeString(far.toString());
        if( blob == null) {
            // -1 distinguishes a null blob from an empty one. An empty blob writes 0 and reads
            // back as an empty array.
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(blob.length);
            parcel.writeByteArray(blob);
        }
        parcel.writeInt(valid ? 1 : 0);
    }

    /**
     * Check if this object equals another.
     *
     * @param other the other object.
     *
     * @return true if the values of the two object are equal.
     *
     */
    @Override
    public boolean equals(Object other) {
        // Both trusts must have a blob, and then FAR, blob contents and id must all match. Trustee
        // name and valid are ignored.
        if (!(other instanceof PBBiometryTrust))
            return false;
        PBBiometryTrust otherTrust = (PBBiometryTrust)other;
        if ((otherTrust.getBlob() == null) || (getBlob() == null))
            return false;  // A trust without a blob never matches
        return (getFalseAcceptRate() == otherTrust.getFalseAcceptRate() && ((getBlob() == null) || ((Arrays.equals(getBlob(), otherTrust.getBlob()) && (getId() == otherTrust.getId())))));
    }

    /**
     * Return this object's hash code.
     *
     * @return the hash code.
     *
     */
    @Override
    public int hashCode() {
        // The hash is the sum of the FAR hash, the blob content hash and id. Those are the same
        // fields equals compares, so equal trusts hash equally.
        return getFalseAcceptRate().hashCode() + Arrays.hashCode(getBlob()) + id;
    }
    
}
