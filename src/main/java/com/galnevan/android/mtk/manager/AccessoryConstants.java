package com.galnevan.android.mtk.manager;

/**
 * These constants are used in various methods and callbacks as a return status.
 * 
 */
public interface AccessoryConstants {

	/** Status - Success */
	public static final int STATUS_OK = 0;
	
	/** Status - Invalid methods parameter */
	public static final int STATUS_INVALID_PARAMETER = 1;
	
	/** Status - Wrong data (sample of data) format - can't be used for given method */
	public static final int STATUS_WRONG_DATA_FORMAT = 2;
	
	/** Status - Wrong buffer size */
	public static final int STATUS_WRONG_BUFFER_SIZE = 3;
	
	/** Status - The driver was not initialized (or reset) */
	public static final int STATUS_NOT_INITIALIZED = 4;
	
	/** Status - Not supported */
	public static final int STATUS_NOT_SUPPORTED = 15;
	
	/** Status - Communication error between accessory and the driver */
	public static final int STATUS_COMMUNICATION_ERROR = 16;
	
}
