/*
 * Signals that an operation needed a card and the terminal held none; as a CardException it
 * carries a message, a cause and a PC/SC code, and any CardException handler catches it.
 */
package com.galnevan.android.mtk.api.smartcardio;

/** Exception thrown when a card is needed and no card is in the terminal.
 *
 */
public class CardNotPresentException extends CardException {

	private static final long serialVersionUID = 1346879911706545215L;

	/** Constructor, constructs a new instance with the given message, throwable and error code.
	 *
	 * @param message the message explaining the exception
	 * @param throwable the throwable which caused this exception
	 * @param error the error code returned
	 */
	public CardNotPresentException(String message, Throwable throwable, int error) {
		super(message, throwable, error);
	}
}
