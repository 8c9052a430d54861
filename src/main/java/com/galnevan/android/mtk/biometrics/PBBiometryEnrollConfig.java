package com.galnevan.android.mtk.biometrics;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnevan.android.mtk.biometrics.PBBiometryTemplate.PBBiometryTemplateType;

/**
 * Holds user-defined configuration data used during Enrollment.
 *
 */
public class PBBiometryEnrollConfig implements Parcelable  {
    private int minimumQuality;
    private int minimumArea;
    private int timeout;
    private PBBiometryTemplateType templateType;

    public static final int DEFAULT_MINIMUM_QUALITY = 20;
    /**
     * 11 * 11 = 121.
     */
    public static final int DEFAULT_MINIMUM_AREA = 11 * 11;
    /**
     * 10 * 1000 = 10000 ms, which is 10 seconds.
     */
    public static final int DEFAULT_TIMEOUT = 10 * 1000;
    public static final PBBiometryTemplateType DEFAULT_TEMPLATE_TYPE = PBBiometryTemplateType.PBBiometryTemplateTypeISOCompactCard;

    /**
     * Get the minimum quality.
     *
     * @return the minimum quality.
     *
     */
    public int getMinimumQuality() {
        return minimumQuality;
    }
    
    /**
     * Set the minimum quality.
     *
     * @param value the new quality value.
     *
     */
    public void setMinimumQuality(int value) {
        minimumQuality = value;
    }

    /**
     * Get the minimum area.
     *
     * @return the minimum area.
     *
     */
    public int getMinimumArea() {
        return minimumArea;
    }
    
    /**
     * Set the minimum area.
     *
     * @param value the new area value.
     *
     */
    public void setMinimumArea(int value) {
        minimumArea = value;
    }
    
    /**
     * Get the timeout in milliseconds or 0 for no timeout.
     *
     * @return the timeout in milliseconds, or 0 for no timeout.
     *
     */
    public int getTimeout() {
        return timeout;
    }
    
    /**
     * Set the timeout in milliseconds or 0 for no timeout.
     *
     * @param value the timeout in milliseconds.
     *
     */
    public void setTimeout(int value) {
        // The timeout is clamped to 0..0xffff, that is 0..65535 ms (about 65.5 s). For example, -5
        // becomes 0 and 100000 becomes 65535.
        timeout = (value < 0) ? 0 : ((value > 0xffff) ? 0xffff : value);
    }
   
    /**
     * Get the template type used during Enrollment.
     *
     * @return the template type.
     *
     */
    public PBBiometryTemplateType getTemplateType() {
        return templateType;
    }
    
    /**
     * Set the templateType used during Enrollment.
     *
     * @param value the new template type, or null
     *          for default.
     *
     */
    public void setTemplateType(PBBiometryTemplateType value) {
        // Null maps to the default, so templateType is never null after this setter. writeToParcel
        // relies on that when it calls toString.
        templateType = value;
        if (templateType == null)
            templateType = DEFAULT_TEMPLATE_TYPE;
    }

    /**
     * Quality and area are stored as given. Timeout and template type go through their setters so
     * they get clamping and the null default.
     */
    public PBBiometryEnrollConfig(int minQuality, int minArea, int timeOut, PBBiometryTemplateType tType) {
        minimumQuality = minQuality;
        minimumArea = minArea;
        setTimeout(timeOut);
        setTemplateType(tType);
    }

    @SuppressWarnings("unused")
    public PBBiometryEnrollConfig() {
        this(DEFAULT_MINIMUM_QUALITY, DEFAULT_MINIMUM_AREA, DEFAULT_TIMEOUT, DEFAULT_TEMPLATE_TYPE);
    }

    @SuppressWarnings("unused")
    private PBBiometryEnrollConfig(Parcel in) {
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
        // The field order here must match readFromParcel exactly.
        parcel.writeInt(minimumQuality);
        parcel.writeInt(minimumArea);
        parcel.writeInt(timeout);
        parcel.writeString(templateType.toString());
    }

  
    /**
     * Restore the object's values from the specified parcel.
     *
     * @param in the parcel.
     *
     */
    public void readFromParcel(Parcel in) {
        minimumQuality = in.readInt();
        minimumArea = in.readInt();
        // The timeout is read back as written, with no clamping applied.
        timeout = in.readInt();
        // The type travels by enum name. valueOf throws IllegalArgumentException for a name that
        // is no longer a constant, so renaming a constant breaks existing parcels.
        templateType = PBBiometryTemplateType.valueOf(in.readString());
    }

    public static final Parcelable.Creator<PBBiometryEnrollConfig> CREATOR =
            new Parcelable.Creator<PBBiometryEnrollConfig>() {

        public PBBiometryEnrollConfig createFromParcel(Parcel in) {
            return new PBBiometryEnrollConfig(in);
        }

        public PBBiometryEnrollConfig[] newArray(int size) {
            return new PBBiometryEnrollConfig[size];
        }
    };   
    
}
