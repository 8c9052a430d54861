/*
 * Represents one named reader. connect caches a single MTKCard and returns it again while the card
 * is still valid and the protocol fits; otherwise it builds a new one. The presence methods go
 * through statusChange, which asks getStatusChange about this reader only. On timeout it returns
 * the caller's state unchanged, so an unchanged result reads as no event, and states of 32 and up
 * count as card present.
 */
package com.galnevan.android.mtk.api.mtksmartcardio;

import com.galnevan.android.mtk.api.smartcardio.Card;
import com.galnevan.android.mtk.api.smartcardio.CardException;
import com.galnevan.android.mtk.api.smartcardio.CardNotPresentException;
import com.galnevan.android.mtk.api.smartcardio.CardTerminal;

final class MTKTerminal extends CardTerminal {

	MTKCard card = null;

	private String name = "N/A";

	long cardId = 0;

	MTKTerminal(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Card connect(String protocol) throws CardException {
		// The cached card is reused for "*" or for its own protocol, ignoring case; a card whose
		// protocolString is empty is reused only for "*".
		if ((card != null) && card.isValid()) {
			if (protocol.equalsIgnoreCase("*") || protocol.equalsIgnoreCase(card.getProtocol())) {
				return card;
			}

		}

		// A live card reaches this check only when a different specific protocol was requested,
		// for example a card on T=0 and connect("T=1").
		if ((card != null) && card.isValid() && !protocol.equalsIgnoreCase(card.getProtocol())) {
			throw new CardException("Card is already connected to using a different protocol",
					PCSC.SCARD_E_PROTO_MISMATCH);
		}

		// The stale card is dropped first so that a failed construction leaves card null.
		card = null;

		try {
			card = new MTKCard(this, protocol);
		} catch (PCSCException e) {
			if ((e.code == PCSC.SCARD_W_REMOVED_CARD) ||
					(e.code == PCSC.SCARD_E_NO_SMARTCARD)) {
				throw new CardNotPresentException("No smart card in the reader slot", e, PCSC.SCARD_E_NO_SMARTCARD);
			} else {
				throw new CardException("MTKCard failed", e, e.code);
			}
		}

		return card;
	}

	private int statusChange(long timeout, int currentState) throws CardException {

		final int[] curStates = new int[1];
		int[] evStates = new int[1];
		final String[] names = new String[1];

		long tmpTimeout = timeout;

		// A timeout of zero is passed on to getStatusChange as -1; other values go through
		// unchanged.
		if (tmpTimeout == 0) {
			tmpTimeout = -1;
		}

		names[0] = name;
		curStates[0] = currentState;
		evStates[0] = currentState;

		PCSC pcsc = MTKTerminals.getFactoryDefaultPcsc();
		PCSC.validatePCSC(pcsc);

		try {
			evStates = pcsc.getStatusChange(tmpTimeout, curStates, names);
		} catch (PCSCException e) {
			if (e.code == PCSC.SCARD_E_TIMEOUT) {
				return currentState;
			}

			if (e.code == PCSC.SCARD_E_READER_UNAVAILABLE) {
				throw new CardException("Reader not available", e.code);
			}

			throw new CardException("getStatusChange", e, e.code);
		}

		return evStates[0];
	}

	@Override
	public boolean isCardPresent() throws CardException {
		int currentState = 0;

		int eventState = statusChange(1, currentState);

		if (currentState == eventState) {
			return false;
		}

		// states from 32 upwards mean a card is present
		return (eventState >= 32);
	}

	@Override
	public boolean waitForCardPresent(long timeout) throws CardException {

		if (timeout < 0) {
			throw new IllegalArgumentException("Negative timeout not allowed");
		}

		int currentState = 0;
		// A one-unit poll learns the current state, and a second wait starts from it only if that
		// state is below 32. For example, if the poll gives 18, the wait then returns 34 for true,
		// or 18 on timeout for false.
		int eventState = statusChange(1, currentState);

		if (currentState == eventState) {
			return false;
		}

		if (eventState >= 32) {
			return true;
		}

		currentState = eventState;
		eventState = statusChange(timeout, currentState);

		if (currentState == eventState) {
			return false;
		}

		if (eventState >= 32) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean waitForCardAbsent(long timeout) throws CardException {

		if (timeout < 0) {
			throw new IllegalArgumentException("Negative timeout not allowed");
		}

		int currentState = 0;
		// Unlike waitForCardPresent, the first poll passes 0, which statusChange turns into -1.
		// States 5 to 31 return true at once, while after the wait any state below 32 counts as
		// absent.
		int eventState = statusChange(0, currentState);

		if (eventState == currentState) {
			return false;
		}

		if ((eventState < 32) &&
				(eventState > 4)) {
			return true;
		}

		currentState = eventState;
		eventState = statusChange(timeout, currentState);

		if (eventState == currentState) {
			return false;
		}

		if (eventState < 32) {
			return true;
		} else {
			return false;
		}
	}

}
