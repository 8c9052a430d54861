package com.galnevan.android.mtk.api.bio;

import com.galnevan.android.mtk.biometrics.BiometryConstants;
import com.galnevan.android.mtk.biometrics.DisplayStrings;

/**
 * PBBiometryException is thrown when a method in {@link PBBiometry} or interfaces {@link PBBiometryDatabase}, {@link PBBiometryGUI}, {@link PBBiometryVerifier} in this package call fails.
 * 
 * It contains a error-code/id that can be used to obtain a descriptive string.
 */
public class PBBiometryException extends Exception implements BiometryConstants
{
    /**
     * A fixed serialVersionUID keeps the serialized form stable. Changing it breaks reading
     * instances written earlier.
     */
    private static final long serialVersionUID = -6935263895935265359L;

    private int biometryError;

    /**
     * @hide
     */
    public PBBiometryException(int errCode)
    {
        // No range check. PBBiometry throws 1 for a null or empty parameter, 4 before
        // initialization and 16 on RemoteException.
        biometryError = errCode;
    }

    /**
     * Get the error code/identifier for this exception
     * 
     * @return Error code/identifier corresponding to the exception
     */
    public int getBiometryError()
    {
        return biometryError;
    }

    /**
     * Get the error code as a descriptive string
     * 
     * This method delegates to {@link DisplayStrings#getErrorDisplayName(int)}
     * 
     * @return The corresponding descriptive string for the error code
     */
    public String getErrorDisplayName()
    {
        // Uses the biometrics DisplayStrings, not the manager one PBAccessoryException uses, so
        // the same number may read differently.
        return DisplayStrings.getErrorDisplayName(biometryError);
    }
}
