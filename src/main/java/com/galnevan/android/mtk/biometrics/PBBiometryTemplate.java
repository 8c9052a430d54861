package com.galnevan.android.mtk.biometrics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the template being sent to and returned from the Enrollment 
 * and Verification processes.
 *
 */
public class PBBiometryTemplate implements Parcelable {
    private byte[] data;
    private PBBiometryTemplateType templateType;

    /**
     * Constant names form part of the parcel format. Enroll configs carry them by name, and
     * templates use Serializable, which also encodes them by name.
     */
    public enum PBBiometryTemplateType {
        PBBiometryTemplateUnknown,
        PBBiometryTemplateTypeISO,
        PBBiometryTemplateTypeISOCompactCard,
        PBBiometryTemplateTypeANSI,
        PBBiometryTemplateTypeBioMatch3Enrollment,
        PBBiometryTemplateTypeBioMatch3Verification,
        PBBiometryTemplateTypeBioMatch3Header
    };
    
    /**
     * Get the template data.
     *
     * @return the template data.
     *
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Get the type of the template.
     *
     * @return the template type.
     *
     */
    public PBBiometryTemplateType getTemplateType() {
        return templateType;
    }
    
    /**
     * Construct a new Biometry template
     * of default (Compact Card ISO) type.
     *
     * @param data the template data.
     *
     */
    public PBBiometryTemplate(byte[] data) {
        this.data = data;
        // The one-argument form defaults to ISOCompactCard, the same default
        // PBBiometryEnrollConfig uses.
        this.templateType = PBBiometryTemplateType.PBBiometryTemplateTypeISOCompactCard;
    } 

    /**
     * Construct a new Biometry template.
     *
     * @param data the template data.
     *
     * @param templateType the template type.
     *
     */
    public PBBiometryTemplate(byte[] data, PBBiometryTemplateType templateType) {
        this.data = data;
        this.templateType = templateType;
    }    

    @SuppressWarnings("unused")
    private PBBiometryTemplate(Parcel in) {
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
        // The length is written ahead so the reader can allocate the exact buffer before
        // readByteArray.
        parcel.writeInt(data.length);
        parcel.writeByteArray(data);
        // The type is written as a Serializable, not as a name string as in the other classes
        // here. readFromParcel must use readSerializable to match.
        parcel.writeSerializable(templateType);
    }
  
    /**
     * Restore the object's values from the specified parcel.
     *
     * @param parcel the parcel.
     *
     */
    public void readFromParcel(Parcel parcel) {
        int len = parcel.readInt();
        data = new byte[len];
        parcel.readByteArray(data);
        templateType = (PBBiometryTemplateType)parcel.readSerializable();
    }

    public static final Parcelable.Creator<PBBiometryTemplate> CREATOR = new Parcelable.Creator<PBBiometryTemplate>() {
        public PBBiometryTemplate createFromParcel(Parcel in) {
            return new PBBiometryTemplate(in);
        }

        public PBBiometryTemplate[] newArray(int size) {
            return new PBBiometryTemplate[size];
        }
    };  
    
}
