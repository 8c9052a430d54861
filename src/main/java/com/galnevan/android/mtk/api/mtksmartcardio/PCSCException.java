/*
 * Carries a service status code out of the forwarding calls in PCSC. throwIf converts a nonzero
 * SmartCardError code; throwIt wraps a binder RemoteException as STATUS_UNKNOWN_ERROR and keeps it
 * as cause. The message is SmartCardError's text for the code.
 */
package com.galnevan.android.mtk.api.mtksmartcardio;

import android.os.RemoteException;

import com.galnevan.android.mtk.api.smartcardio.CardException;
import com.galnevan.android.mtk.smartcard.SmartCardError;

/**
 * PCSCException contains the exception error code from the service.
 */
public class PCSCException extends Exception {

	private static final long serialVersionUID = 8149913760886807866L;

	final int code;

	public PCSCException(int error) {
		super(SmartCardError.toString(error));
		this.code = error;
	}

	public PCSCException(int error, Throwable cause) {
		super(SmartCardError.toString(error), cause);
		this.code = error;
	}

	public static void throwIf(SmartCardError error) throws PCSCException {
		// Zero means success; any other value, negative ones included, is thrown.
		if (error.code != 0) {
			throw new PCSCException(error.code);
		}
	}

	public static void throwIt(RemoteException e) throws PCSCException {
		throw new PCSCException(CardException.STATUS_UNKNOWN_ERROR, e);
	}
}
