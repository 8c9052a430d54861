/*
 * Turns a biometry status code into display text. getErrorDisplayName first picks a string
 * resource id for the code and asks PBResources for the localized text. It uses
 * getErrorDisplayNameHardCoded's English names when resources are not initialized, when the lookup
 * returns null, or when the resource classes cannot be loaded. The two switches list the same
 * codes, so a status added to one must be added to the other. Otherwise its text changes depending
 * on whether resources are available.
 */
package com.galnevan.android.mtk.biometrics;

import com.galnevan.android.mtk.PBResources;
import com.galnevan.android.mtk.R;

/**
 * This class is a helper class to get correct error display name for
 * exception thrown from the Biometry library.
 *
 */
public class DisplayStrings {

    /**
     * Helper to fetch correct status message implementation for a Biometry status.
     *
     * @param biometryError the Biometry status.
     *
     * @return the display message, or Unknown if the status is unknown.
     *
     */
    private static String getErrorDisplayNameHardCoded(int biometryError) {
        // Maps each named status to a fixed English name. For example, STATUS_READER_NOT_AVAILABLE
        // gives "Reader Not Available", and STATUS_FATAL gives "Fatal".
        switch (biometryError) {
            case BiometryConstants.STATUS_OK:
                return "OK";
            case BiometryConstants.STATUS_INVALID_PARAMETER:
                return "Invalid Parameter";
            case BiometryConstants.STATUS_WRONG_DATA_FORMAT:
                return "Wrong Data Format";
            case BiometryConstants.STATUS_WRONG_BUFFER_SIZE:
                return "Wrong Buffer Size";
            case BiometryConstants.STATUS_NOT_INITIALIZED:
                return "Not Initialized";
            case BiometryConstants.STATUS_NOT_FOUND:
                return "Not Found";
            case BiometryConstants.STATUS_CANCELLED:
                return "Canceled";
            case BiometryConstants.STATUS_TIMED_OUT:
                return "Timed Out";
            case BiometryConstants.STATUS_MEMORY_ALLOCATION_FAILED:
                return "Memory Allocation Failed";
            case BiometryConstants.STATUS_FILE_ERROR:
                return "File Error";
            case BiometryConstants.STATUS_READER_NOT_AVAILABLE:
                return "Reader Not Available";
            case BiometryConstants.STATUS_READER_BUSY:
                return "Reader Busy";
            case BiometryConstants.STATUS_ENROLLMENT_VERIFICATION_FAILED:
                return "Enrollment Verification Failed";
            case BiometryConstants.STATUS_FINGER_BLOCKED:
                return "Finger Blocked";
            case BiometryConstants.STATUS_WRONG_PROCESS:
                return "Wrong Process";
            case BiometryConstants.STATUS_NOT_SUPPORTED:
                return "Not Supported";
            case BiometryConstants.STATUS_COMMUNICATION_ERROR:
                return "Communication Error";
            case BiometryConstants.STATUS_ALREADY_EXISTS:
                return "Already Exists";
            case BiometryConstants.STATUS_PERMISSION_DENIED:
                return "Permission Denied";
            case BiometryConstants.STATUS_FATAL:
                return "Fatal";
            // Any code not listed above, such as 0x13 or a negative value, gives "Unknown" instead
            // of an exception.
            default:
                return "Unknown";
        }
    }

    /**
     * Get a display name for an error, falling back to a hard-coded name
     * if the resources are not available.
     *
     * @param biometryError the biometry status code, see {@link BiometryConstants}.
     *
     * @return the display name.
     *
     */
    public static String getErrorDisplayName(int biometryError) {
        try {
            // Codes with no matching case end with the status_unknown resource, the same as the
            // default branch.
            int id = R.string.status_unknown;
            // Each case here pairs with the same case in getErrorDisplayNameHardCoded. A missing
            // case yields the "unknown" resource text even when a hard-coded name exists.
            switch (biometryError) {
                case BiometryConstants.STATUS_OK:
                    id = R.string.status_ok;
                    break;
                case BiometryConstants.STATUS_INVALID_PARAMETER:
                    id = R.string.status_invalid_parameter;
                    break;
                case BiometryConstants.STATUS_WRONG_DATA_FORMAT:
                    id = R.string.status_wrong_data_format;
                    break;
                case BiometryConstants.STATUS_WRONG_BUFFER_SIZE:
                    id = R.string.status_wrong_buffer_size;
                    break;
                case BiometryConstants.STATUS_NOT_INITIALIZED:
                    id = R.string.status_not_initialized;
                    break;
                case BiometryConstants.STATUS_NOT_FOUND:
                    id = R.string.status_not_found;
                    break;
                case BiometryConstants.STATUS_CANCELLED:
                    id = R.string.status_canceled;
                    break;
                case BiometryConstants.STATUS_TIMED_OUT:
                    id = R.string.status_timed_out;
                    break;
                case BiometryConstants.STATUS_MEMORY_ALLOCATION_FAILED:
                    id = R.string.status_memory_allocation_failed;
                    break;
                case BiometryConstants.STATUS_FILE_ERROR:
                    id = R.string.status_file_error;
                    break;
                case BiometryConstants.STATUS_READER_NOT_AVAILABLE:
                    id = R.string.status_reader_not_available;
                    break;
                case BiometryConstants.STATUS_READER_BUSY:
                    id = R.string.status_reader_busy;
                    break;
                case BiometryConstants.STATUS_ENROLLMENT_VERIFICATION_FAILED:
                    id = R.string.status_enrollment_verification_failed;
                    break;
                case BiometryConstants.STATUS_FINGER_BLOCKED:
                    id = R.string.status_finger_blocked;
                    break;
                case BiometryConstants.STATUS_WRONG_PROCESS:
                    id = R.string.status_wrong_process;
                    break;
                case BiometryConstants.STATUS_NOT_SUPPORTED:
                    id = R.string.status_not_supported;
                    break;
                case BiometryConstants.STATUS_COMMUNICATION_ERROR:
                    id = R.string.status_communication_error;
                    break;
                case BiometryConstants.STATUS_ALREADY_EXISTS:
                    id = R.string.status_already_exists;
                    break;
                case BiometryConstants.STATUS_PERMISSION_DENIED:
                    id = R.string.status_permission_denied;
                    break;
                case BiometryConstants.STATUS_FATAL:
                    id = R.string.status_fatal;
                    break;
                default:
                    id = R.string.status_unknown;
                    break;
            }
            // PBResources is consulted only once it reports being initialized. Before that, the
            // code falls through to the hard-coded name.
            if (PBResources.isInitialized()) {
                String res = PBResources.getString(id);
                // A null string from the resources also falls back to the hard-coded name, so the
                // result is never null.
                if (res != null) {
                    return res;
                }
            }
        } catch (NoClassDefFoundError e) {
            // Seems we aren't running within the Android environment
        }
        // This line is reached in three cases: resources are not initialized, getString returned
        // null, or touching R or PBResources threw NoClassDefFoundError. Other exceptions from
        // getString are not caught and reach the caller.
        return getErrorDisplayNameHardCoded(biometryError);
    }    

}
