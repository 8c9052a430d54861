package com.galnevan.android.mtk.biometrics;

/**
 * Useful constants when working with Biometry exceptions.
 * 
 * {@link PBBiometryNotInitiatedException}
 * {@link PBBiometryEnrollException}
 * {@link PBBiometryCaptureException}
 * {@link PBBiometrySearchException}
 * {@link PBBiometryVerifyException}
 * {@link PBBiometryException}
 *
 */
public interface BiometryConstants {

    /**
     * Operation successful
     */
    static final int STATUS_OK = 0x00000000;

    /**
     * Invalid function parameter
     */
    static final int STATUS_INVALID_PARAMETER = 0x00000001;

    /**
     * Wrong data format
     */
    static final int STATUS_WRONG_DATA_FORMAT = 0x00000002;

    /**
     * Buffer was not of the correct size
     */
    static final int STATUS_WRONG_BUFFER_SIZE = 0x00000003;

    /**
     * Not initialized
     */
    static final int STATUS_NOT_INITIALIZED = 0x00000004;

    /**
     * Object not found
     */
    static final int STATUS_NOT_FOUND = 0x00000005;

    /**
     * Operation canceled
     */
    static final int STATUS_CANCELLED = 0x00000006;

    /**
     * Operation timed out
     */
    static final int STATUS_TIMED_OUT = 0x00000007;

    /**
     * Memory allocation failed
     */
    static final int STATUS_MEMORY_ALLOCATION_FAILED = 0x00000008;

    /**
     * Unable to read or write to file
     */
    static final int STATUS_FILE_ERROR = 0x00000009;

    /**
     * Reader is not available
     */
    static final int STATUS_READER_NOT_AVAILABLE = 0x0000000A;

    /**
     * The reader is busy
     */
    static final int STATUS_READER_BUSY = 0x0000000B;

    /**
     * Enrollment verification failed
     */
    static final int STATUS_ENROLLMENT_VERIFICATION_FAILED = 0x0000000C;

    /**
     * Finger blocked
     */
    static final int STATUS_FINGER_BLOCKED = 0x0000000D;

    /**
     * Wrong process
     */
    static final int STATUS_WRONG_PROCESS = 0x0000000E;

    /**
     * Operation not supported
     */
    static final int STATUS_NOT_SUPPORTED = 0x0000000F;

    /**
     * Communication error
     */
    static final int STATUS_COMMUNICATION_ERROR = 0x00000010;

    /**
     * Object already exists
     */
    static final int STATUS_ALREADY_EXISTS = 0x00000011;

    /**
     * Permission denied
     */
    static final int STATUS_PERMISSION_DENIED = 0x00000012;

    /**
     * Fatal error
     */
    static final int STATUS_FATAL = 0x000003E8;

}
