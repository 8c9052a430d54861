package com.galnevan.android.mtk.biometrics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An user.
 *
 */
public class PBBiometryUser implements Parcelable {
    private int id;

    /**
     * Get the user id.
     *
     * @return the id.
     *
     */
    public int getId() {
        return id;
    }
    
    /**
     * Construct a new Biometry user.
     *
     * @param userId the user id.
     *
     */
    public PBBiometryUser(int userId) {
        id = userId;
    }

    @SuppressWarnings("unused")
    private PBBiometryUser(Parcel in) {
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
        // Only the id is parceled, and readFromParcel reads that single int back.
        parcel.writeInt(id);
    }
  
    /**
     * Restore the object's values from the specified parcel.
     *
     * @param in the parcel.
     *
     */
    public void readFromParcel(Parcel in) {
        id = in.readInt();
    }

    public static final Parcelable.Creator<PBBiometryUser> CREATOR =
            new Parcelable.Creator<PBBiometryUser>() {
        public PBBiometryUser createFromParcel(Parcel in) {
            return new PBBiometryUser(in);
        }

        public PBBiometryUser[] newArray(int size) {
            return new PBBiometryUser[size];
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
        if (!(other instanceof PBBiometryUser))
            return false;
        PBBiometryUser otherUser = (PBBiometryUser)other;
        // Users are identified by id alone.
        return (getId() == otherUser.getId());
    }

    /**
     * Return this object's hash code.
     *
     * @return the hash code.
     *
     */
    @Override
    public int hashCode() {       
        // The id itself serves as the hash, which keeps it consistent with equals.
        return getId();
    }
    
}
