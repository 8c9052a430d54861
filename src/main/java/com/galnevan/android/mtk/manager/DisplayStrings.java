/*
 * Turns an accessory status code into display text. getErrorDisplayName first maps the code to a
 * string resource id and asks PBResources for the localized text. When resources are not
 * initialized, when the lookup returns null, or when the resource classes cannot be loaded, it
 * falls back to the fixed English names in getErrorDisplayNameHardCoded.
 */
package com.galnevan.android.mtk.manager;

import com.galnevan.android.mtk.PBResources;
import com.galnevan.android.mtk.R;

public class DisplayStrings {

    /**
     * Returns the internal name of the error.
     *
     * @param managerError the error code
     *
     * @return A human readable string of the error
     */
    private static String getErrorDisplayNameHardCoded(int managerError) {
        // This switch and the resource switch below list the same seven codes, and any other
        // value, negatives included, becomes "Unknown", so a new status constant must be added to
        // both.
        switch (managerError) {
            case AccessoryConstants.STATUS_OK:
                return "OK";
            case AccessoryConstants.STATUS_INVALID_PARAMETER:
                return "Invalid Parameter";
            case AccessoryConstants.STATUS_WRONG_DATA_FORMAT:
                return "Wrong Data Format";
            case AccessoryConstants.STATUS_WRONG_BUFFER_SIZE:
                return "Wrong Buffer Size";
            case AccessoryConstants.STATUS_NOT_INITIALIZED:
                return "Not Initialized";
            case AccessoryConstants.STATUS_COMMUNICATION_ERROR:
                return "Communication Error";
            case AccessoryConstants.STATUS_NOT_SUPPORTED:
                return "Not Supported";
            default:
                return "Unknown";
        }
    }

    /**
     * Localized text wins when it is available; for example code 16 resolves to
     * R.string.status_communication_error, and if PBResources returns null the result is
     * "Communication Error".
     */
    public static String getErrorDisplayName(int managerError) {
        int id;
        // The whole lookup sits inside the try so that a NoClassDefFoundError from R or
        // PBResources, caught below, still yields the hard-coded name instead of reaching the
        // caller.
        try {
            switch (managerError) {
                case AccessoryConstants.STATUS_OK:
                    id = R.string.status_ok;
                    break;
                case AccessoryConstants.STATUS_INVALID_PARAMETER:
                    id = R.string.status_invalid_parameter;
                    break;
                case AccessoryConstants.STATUS_WRONG_DATA_FORMAT:
                    id = R.string.status_wrong_data_format;
                    break;
                case AccessoryConstants.STATUS_WRONG_BUFFER_SIZE:
                    id = R.string.status_wrong_buffer_size;
                    break;
                case AccessoryConstants.STATUS_NOT_INITIALIZED:
                    id = R.string.status_not_initialized;
                    break;
                case AccessoryConstants.STATUS_COMMUNICATION_ERROR:
                    id = R.string.status_communication_error;
                    break;
                case AccessoryConstants.STATUS_NOT_SUPPORTED:
                    id = R.string.status_not_supported;
                    break;
                default:
                    id = R.string.status_unknown;
                    break;
            }
            // PBResources is only queried once it reports it is initialized; a null string also
            // drops through to the fallback.
            if (PBResources.isInitialized()) {
                String res = PBResources.getString(id);
                if (res != null)
                    return res;
            }
        } catch (NoClassDefFoundError ex) { }
        return getErrorDisplayNameHardCoded(managerError);
    }
}
