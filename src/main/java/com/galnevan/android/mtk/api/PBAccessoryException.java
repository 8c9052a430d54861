package com.galnevan.android.mtk.api;

import com.galnevan.android.mtk.manager.AccessoryConstants;
import com.galnevan.android.mtk.manager.DisplayStrings;

/**
 * PBAccessoryException is thrown when a method in {@link PBAccessory} or interfaces in this package call fails.
 * 
 * It contains a error-code/id that can be used to obtain a descriptive string for the specific error-code/id.
 */
public class PBAccessoryException extends Exception implements AccessoryConstants
{
    /**
     * A fixed serialVersionUID keeps the serialized form stable. Changing it breaks reading
     * instances written earlier.
     */
    private static final long serialVersionUID = -6935263843895265359L;

    private int managerError;

    /**
     * @hide
     */
    public PBAccessoryException(int errCode)
    {
        // Any int is accepted without a range check. getErrorDisplayName receives the same value.
        managerError = errCode;
    }

    /**
     * Get the error code/identifier for this exception
     * 
     * @return Error code/identifier corresponding to the exception
     */
    public int getAccessoryError()
    {
        return managerError;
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
        return DisplayStrings.getErrorDisplayName(managerError);
    }
}
