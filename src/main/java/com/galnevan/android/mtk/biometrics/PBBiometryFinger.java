package com.galnevan.android.mtk.biometrics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A finger affiliated with a user.
 *
 */
public class PBBiometryFinger implements Parcelable {
    private PBFingerPosition position;
    private PBBiometryUser user;

    public static enum PBFingerPosition {
        PBFingerPositionUnknown,
        PBFingerPositionRightThumb,
        PBFingerPositionRightIndex,
        PBFingerPositionRightMiddle,
        PBFingerPositionRightRing,
        PBFingerPositionRightLittle,
        PBFingerPositionLeftThumb,
        PBFingerPositionLeftIndex,
        PBFingerPositionLeftMiddle,
        PBFingerPositionLeftRing,
        PBFingerPositionLeftLittle
    };

    /**
     * Get the finger position.
     *
     * @return the finger position.
     *
     */
    public PBFingerPosition getPosition() {
        return position;
    }
    
    /**
     * Get the owner of this finger.
     *
     * @return the owner of this finger.
     *
     */
    public PBBiometryUser getUser() {
        return user;
    }
     
    /**
     * Construct a new Biometry finger.
     *
     * @param pos the finger position.
     * @param usr the owner of this finger.
     *
     */
    public PBBiometryFinger(PBFingerPosition pos, PBBiometryUser usr) {
        position = pos;
        user = usr;
    }
    
    @SuppressWarnings("unused")
    private PBBiometryFinger(Parcel in) {
        readFromParcel(in);
    }
    
    public int describeContents() {
        return 0;
    }

    /**
     * Save object to the specified parcel.
     *
     * @param parcel the parcel.
     *
     * @param flags no flags.
     *
     */
    public void writeToParcel(Parcel parcel, int flags) {
        // The position is written by enum name and read back with valueOf, so renaming a constant
        // breaks unparceling. The order must match readFromParcel.
        parcel.writeString(position.toString());
        parcel.writeParcelable(user, flags);
    }
  
    /**
     * Restore the object's values from the specified parcel.
     *
     * @param parcel the parcel.
     *
     */
    public void readFromParcel(Parcel parcel) {
        position = PBFingerPosition.valueOf(parcel.readString());
        // PBBiometryUser's class loader is passed so Parcel can find the class while unmarshalling
        // the nested user.
        user = parcel.readParcelable(PBBiometryUser.class.getClassLoader());
    }

    public static final Parcelable.Creator<PBBiometryFinger> CREATOR =
            new Parcelable.Creator<PBBiometryFinger>() {
        public PBBiometryFinger createFromParcel(Parcel in) {
            return new PBBiometryFinger(in);
        }

        public PBBiometryFinger[] newArray(int size) {
            return new PBBiometryFinger[size];
        }
    };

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
        // Two fingers are equal only when both have a user, their positions match and their users
        // have the same id. A finger with a null user is not equal even to itself.
        if (!(other instanceof PBBiometryFinger))
            return false;
        PBBiometryFinger otherFinger = (PBBiometryFinger)other;
        if ((otherFinger.getUser() == null) || (getUser() == null))
            return false;  // A finger without a user never matches
        return ((getPosition() == otherFinger.getPosition()) && ((getUser() == null) || (getUser().equals(otherFinger.getUser()))));
    }

    /**
     * Return this object's hash code.
     *
     * @return the hash code.
     *
     */
    @Override
    public int hashCode() {
        // The hash is taken over the position name joined with the user id. For example,
        // RightThumb with id 7 hashes "PBFingerPositionRightThumb7". Equal fingers share both
        // parts, so their hashes agree. A finger without a user, equal to none, hashes its position.
        return (position.toString() + (user != null ? user.getId() : "")).hashCode();
    }
    
}
