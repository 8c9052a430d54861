package com.galnevan.android.mtk.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class that defines the device type.
 *
 */
public class PBDeviceType implements Parcelable {

    /** The smart card driver type */
    public static final int DRIVER_TYPE_SMARTCARD = 1;

    /** The biometric sensor driver type */
    public static final int DRIVER_TYPE_BIOMETRIC_SENSOR = 2;

    /** The driver type that is both smart card and biometric sensor */
    public static final int DRIVER_TYPE_SMARTCARD_AND_BIOMETRIC_SENSOR = 3;

    /** The other driver type */
    public static final int DRIVER_TYPE_OTHER = 4;

    /**
     * Neither field is validated. The type is not checked against the DRIVER_TYPE constants.
     */
    private int type;
    private int id;

    /**
     * Returns the type of the device.
     *
     * @return One of the following: DRIVER_TYPE_SMARTCARD,
     *         DRIVER_TYPE_BIOMETRIC_SENSOR,
     *         DRIVER_TYPE_SMARTCARD_AND_BIOMETRIC_SENSOR, DRIVER_TYPE_OTHER
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the id of the reader.
     *
     * @return the id of the reader
     */
    public int getId() {
        return id;
    }

    /**
     * Creates a new PBDeviceType.
     *
     * @param type
     *            One of the following: DRIVER_TYPE_SMARTCARD,
     *            DRIVER_TYPE_BIOMETRIC_SENSOR,
     *            DRIVER_TYPE_SMARTCARD_AND_BIOMETRIC_SENSOR, DRIVER_TYPE_OTHER
     * @param id the id of the reader
     */
    public PBDeviceType(int type, int id) {
        this.type = type;
        this.id = id;
    }

    /**
     * Private constructor for Parcelable
     *
     * @param in the parcel
     */
    private PBDeviceType(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    } // no extra specials here

    /**
     * Field order must match readFromParcel: type first, then id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.id);
    }

    /**
     * Reads data from the parcel.
     *
     * @param in the parcel
     */
    public void readFromParcel(Parcel in) {
        this.type = in.readInt();
        this.id = in.readInt();
    }

    public static final Parcelable.Creator<PBDeviceType> CREATOR = new Parcelable.Creator<PBDeviceType>() {
        @Override
        public PBDeviceType createFromParcel(Parcel in) {
            return new PBDeviceType(in);
        }

        @Override
        public PBDeviceType[] newArray(int size) {
            return new PBDeviceType[size];
        }
    };

    /**
     * Two devices are equal only when both type and id match. A null or foreign object fails
     * instanceof and yields false.
     */
    @Override
    public boolean equals(Object compare) {
        if (!(compare instanceof PBDeviceType))
            return false;
        PBDeviceType device = (PBDeviceType) compare;
        return getType() == device.getType() && getId() == device.getId();
    }

    /**
     * Hashing on id alone stays consistent with equals, because equal devices share an id. Devices
     * differing only in type share a bucket.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
