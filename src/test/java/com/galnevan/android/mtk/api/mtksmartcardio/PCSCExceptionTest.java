/*
 * Checks how PCSCException turns service errors into exceptions: a SmartCardError with a non-zero
 * code is thrown with that code, and a binder RemoteException becomes the unknown-error code.
 * Messages begin with the code's name, or show the code in hex when it has no name. The test also
 * checks that CardException keeps a code and a cause.
 */
package com.galnevan.android.mtk.api.mtksmartcardio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import com.galnevan.android.mtk.api.smartcardio.CardException;
import com.galnevan.android.mtk.smartcard.SmartCardError;

import org.junit.Test;

/** Job C9: PC/SC errors carry their code and a readable message. */
public class PCSCExceptionTest {

    @Test
    public void serviceErrorBecomesExceptionWithCodeAndMessage() {
        SmartCardError error = new SmartCardError();
        // Sets a non-zero code; throwIf is expected to throw only in that case.
        error.code = CardException.STATUS_NO_SMARTCARD;
        PCSCException e = assertThrows(PCSCException.class, () -> PCSCException.throwIf(error));
        assertEquals(CardException.STATUS_NO_SMARTCARD, e.code);
        // The message begins with the constant's name; the message is also passed as the
        // assertion's failure text.
        assertTrue(e.getMessage(), e.getMessage().startsWith("SCARD_E_NO_SMARTCARD"));

        // The three-argument constructor keeps both the cause and the code.
        CardException wrapped = new CardException("connect failed", e, e.code);
        assertEquals(CardException.STATUS_NO_SMARTCARD, wrapped.getSmartCardError());
        assertSame(e, wrapped.getCause());
    }

    @Test
    public void successThrowsNothingAndUnnamedCodesShowInHex() throws PCSCException {
        // A fresh SmartCardError, whose code was never set, means success, so throwIf returns
        // normally.
        PCSCException.throwIf(new SmartCardError());
        // A code with no known name is printed as eight hex digits after a fixed prefix.
        assertEquals("PC/SC error 0x80100009", new PCSCException(0x80100009).getMessage());
        // A CardException built from a message alone has code 0.
        assertEquals(0, new CardException("plain").getSmartCardError());
    }

    @Test
    public void binderFailureIsAnUnknownError() {
        // throwIt wraps a binder failure as an exception with the unknown-error code.
        PCSCException e = assertThrows(PCSCException.class, () -> PCSCException.throwIt(new RemoteException()));
        assertEquals(CardException.STATUS_UNKNOWN_ERROR, e.code);
        assertTrue(e.getMessage().startsWith("SCARD_F_UNKNOWN_ERROR"));
    }
}
