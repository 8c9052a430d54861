package com.galnevan.android.mtk.api.smartcardio;

/** Exception thrown when a smart card operation fails.
 * Optionally carries a smart card related error code.
 *
 */
public class CardException extends Exception {

	/**
	 * Kept fixed so serialized exceptions stay readable across builds of this class.
	 */
	private static final long serialVersionUID = -1782664145880838381L;
	/* Our custom error */
	private int smartCardError = 0; 

	/** STATUS: not set. **/
	public static final int STATUS_NOT_SET = 0;
	/** STATUS: invalid parameter. **/
	public static final int STATUS_INVALID_PARAMETER = 0x80100004;
	/** STATUS: function timeout. **/
	public static final int STATUS_TIMEOUT = 0x8010000A;
	/** STATUS: another thread is using the reader. **/
	public static final int STATUS_SHARING_VIOLATION= 0x8010000B;
	/** STATUS: no smart card in the reader. **/
	public static final int STATUS_NO_SMARTCARD = 0x8010000C;
	/** STATUS: operation is incompatible with the active protocol.  **/
	public static final int STATUS_PROTO_MISMATCH = 0x8010000F;
	/** STATUS: reader is not ready. **/
	public static final int STATUS_NOT_READY = 0x80100010;
	/** STATUS: error on communication to card or between application and reader service. **/
	public static final int STATUS_COMM_ERROR = 0x80100013;
	/** STATUS: unknown error. **/
	public static final int STATUS_UNKNOWN_ERROR = 0x80100014;
	/** STATUS: action could not be completed since transaction has not been initiated. **/
	public static final int STATUS_NOT_TRANSACTED = 0x80100016;
	/** STATUS: reader is unavailable. **/
	public static final int STATUS_READER_UNAVAILABLE = 0x80100017;
	/** STATUS: implementing feature is not supported. **/
	public static final int STATUS_UNSUPPORTED_FEATURE = 0x80100022;
	/** STATUS: unsupported card type or ATR. **/
	public static final int STATUS_UNSUPPORTED_CARD = 0x80100065;
	/** STATUS: unresponsive card. **/
	public static final int STATUS_UNRESPONSIVE_CARD = 0x80100066;
	/** STATUS: smart card is not present or has been removed. **/
	public static final int STATUS_REMOVED_CARD = 0x80100069;
	/** STATUS: smart card resource manager is not running. **/
	public static final int STATUS_NO_SERVICE = 0x8010001D;
	/** STATUS: unexpected error. **/
	public static final int STATUS_UNEXPECTED = 0x8010001F;
	/** STATUS: unable to find any smart card readers **/
	public static final int STATUS_NO_READERS_AVAILABLE = 0x8010002E;

	/** Constructor, constructs a new instance with the given message.
	 * 
	 * @param message the message explaining the exception
	 */
	public CardException(String message){
		super(message);
	}

	/** Constructor, constructs a new instance with the given throwable.
	 * 
	 * @param throwable the throwable which caused this exception
	 */
	public CardException(Throwable throwable) {
		super(throwable);
	}

	/** Constructor, constructs a new instance with the given card OS related code.
	 * 
	 * @param error the card OS related error code
	 */
	public CardException(int error) {
		// No message or cause is passed, so getMessage() returns null and only the code describes
		// the failure.
		smartCardError = error;
	}

	/** Constructor, constructs a new instance with the given message and throwable. 
	 * 
	 * @param message the message explaining the exception
	 * @param throwable the throwable which caused this exception
	 */
	public CardException(String message, Throwable throwable){
		super(message, throwable);
	}

	/** Constructor, constructs a new instance with the given message and card OS related code.
	 * 
	 * @param message the message explaining the exception
	 * @param error the error code returned
	 */
	public CardException(String message, int error){
		super(message);
		smartCardError = error;
	}


	/** Constructor, constructs a new instance with the given card OS related code and throwable. 
	 * 
	 * @param throwable the throwable which caused this exception
	 * @param error the error code returned
	 */
	public CardException(Throwable throwable, int error){
		super(throwable);
		smartCardError = error;
	}
	
	/** Constructor, constructs a new instance with the given message, throwable and error code. 
	 * 
	 * @param message the message explaining the exception
	 * @param throwable the throwable which caused this exception
	 * @param error the error code returned
	 */
	public CardException(String message, Throwable throwable, int error){
		super(message, throwable);
		smartCardError = error;
	}

	/** Returns the chip operating system related error code. 
	 * 
	 * @return the chip operating system error code
	 */
	public int getSmartCardError(){
		return smartCardError;
	}
}
