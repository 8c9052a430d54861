/*
 * Represents a card connected through PC/SC on an MTKTerminal. The constructor turns the protocol
 * string into a PC/SC protocol mask, connects by reader name, records the protocol reported back,
 * reads the ATR with status and creates basic channel 0. Every later operation fetches the factory
 * default PCSC from MTKTerminals, validates it and uses the cardId handle from connect. Any
 * PCSCException is wrapped in a CardException that keeps its code.
 */
package com.galnevan.android.mtk.api.mtksmartcardio;

import com.galnevan.android.mtk.PBLog;
import com.galnevan.android.mtk.api.smartcardio.ATR;
import com.galnevan.android.mtk.api.smartcardio.Card;
import com.galnevan.android.mtk.api.smartcardio.CardChannel;
import com.galnevan.android.mtk.api.smartcardio.CardException;

final class MTKCard extends Card {

	private ATR atr;
	private String protocolString = "";
	private MTKChannel defaultChannel;

	MTKTerminal terminal;

	protected int protocol;

	long cardId;

	MTKCard(MTKTerminal terminal, String protocol) throws PCSCException, CardException {

		this.terminal = terminal;

		// One-element array used in both directions: it carries the requested mask into connect
		// and is read back afterwards as the active protocol.
		int protocols[] = new int[1];

		// Matching is case-sensitive, so "t=1" is rejected even though MTKTerminal.connect
		// compares protocols ignoring case. "T=CL" and any unknown string fail with
		// STATUS_INVALID_PARAMETER before any PC/SC call.
		if (protocol.equals("T=0")) {
			protocols[0] = PCSC.SCARD_PROTOCOL_T0;
		} else if (protocol.equals("T=1")) {
			protocols[0] = PCSC.SCARD_PROTOCOL_T1;
		} else if (protocol.equals("*")) {
			protocols[0] = PCSC.SCARD_PROTOCOL_T0 | PCSC.SCARD_PROTOCOL_T1;
		} else if (protocol.equals("T=CL")) {
			throw new PCSCException(CardException.STATUS_INVALID_PARAMETER);
		} else {
			throw new PCSCException(CardException.STATUS_INVALID_PARAMETER);
		}

		PCSC pcsc = MTKTerminals.getFactoryDefaultPcsc();
		PCSC.validatePCSC(pcsc);

		// share mode 2
		cardId = pcsc.connect(terminal.getName(), 2, protocols);

		// If protocols[0] still holds the combined T0|T1 mask, neither branch matches, so
		// protocolString stays empty and protocol stays 0.
		if (protocols[0] == PCSC.SCARD_PROTOCOL_T0) {
			protocolString = "T=0";
			this.protocol = PCSC.SCARD_PROTOCOL_T0;
		} else if (protocols[0] == PCSC.SCARD_PROTOCOL_T1) {
			protocolString = "T=1";
			this.protocol = PCSC.SCARD_PROTOCOL_T1;
		}

		byte[] cardATR = pcsc.status(cardId);

		atr = new ATR(cardATR);

		defaultChannel = new MTKChannel(this, 0);
	}

	@Override
	public ATR getATR() {
		return atr;
	}

	@Override
	public String getProtocol() {
		return new String(protocolString);
	}

	@Override
	public CardChannel getBasicChannel() {
		return defaultChannel;
	}

	@Override
	public CardChannel openLogicalChannel() throws CardException {
		PCSC pcsc = MTKTerminals.getFactoryDefaultPcsc();
		PCSC.validatePCSC(pcsc);

		// ISO 7816-4 MANAGE CHANNEL open request that asks for one byte back, the new channel
		// number.
		final byte[] commandOpenChannel = new byte[] {0x00, 0x70, 0x00, 0x00, 0x01};
		byte[] response = null;
		try {
			response = pcsc.transmit(cardId, commandOpenChannel);
		} catch (PCSCException e) {
			throw new CardException("Manage channel failed", e, e.code);
		}

		int len = response.length;
		// A good reply is exactly three bytes, the channel number followed by SW1 SW2; for
		// example, {0x01, 0x90, 0x00} yields channel 1.
		if ((response == null) || (len != 3)) {
			throw new CardException(String.format("Illegal response length from card after manage channel", len));
		}

		byte SW1 = response[len - 2];
		byte SW2 = response[len - 1];

		// Any status other than 9000 is rejected. The bytes are formatted unsigned, so 0x6A 0x81
		// prints as SW=6a81.
		if ((SW1 != (byte) 0x90) || (SW2 != 0x00)) {
			throw new CardException(String.format("Card rejected manage channel SW=%02x%02x", SW1, SW2));
		}

		byte newChannelId = response[0];

		return new MTKChannel(this, newChannelId);
	}

	@Override
	public void beginExclusive() throws CardException {
		PCSC pcsc = MTKTerminals.getFactoryDefaultPcsc();
		PCSC.validatePCSC(pcsc);

		try {
			pcsc.beginTransaction(cardId);
		} catch (PCSCException e) {
			throw new CardException("beginTransaction failed", e, e.code);
		}
	}

	@Override
	public void endExclusive() throws CardException {
		PCSC pcsc = MTKTerminals.getFactoryDefaultPcsc();
		PCSC.validatePCSC(pcsc);

		try {
			// Ends the transaction started by beginExclusive and leaves the card in place; pair
			// each beginExclusive with a call here.
			pcsc.endTransaction(cardId, PCSC.SCARD_LEAVE_CARD);
		} catch (PCSCException e) {
			throw new CardException("endTransaction failed", e, e.code);
		}
	}

	@Override
	public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
		PCSC pcsc = MTKTerminals.getFactoryDefaultPcsc();
		PCSC.validatePCSC(pcsc);

		byte[] response = null;

		try {
			response = pcsc.control(cardId, controlCode, command);
		} catch (PCSCException e) {
			throw new CardException("control failed", e, e.code);
		}

		return response;
	}

	@Override
	public void disconnect(boolean reset) throws CardException {
		PCSC pcsc = MTKTerminals.getFactoryDefaultPcsc();
		PCSC.validatePCSC(pcsc);

		try {
			if (reset) {
				pcsc.disconnect(cardId, PCSC.SCARD_RESET_CARD);
			} else {
				pcsc.disconnect(cardId, PCSC.SCARD_LEAVE_CARD);
			}
		} catch (PCSCException e) {
			throw new CardException("disconnect failed", e, e.code);
		}

	}

	/**
	 * Reports whether the stored handle still answers. It returns false if PCSC is unavailable or
	 * status fails, and MTKTerminal.connect uses this to decide whether to reuse the card.
	 */
	boolean isValid() {
		PCSC pcsc;
		try {
			pcsc = MTKTerminals.getFactoryDefaultPcsc();
			PCSC.validatePCSC(pcsc);
		} catch (CardException e1) {
			return false;
		}

		try {
			pcsc.status(cardId);
			return true;
		} catch (PCSCException e) {
			PBLog.logD(PBLog.TAG_API, "pcsc.status failed", e);
			return false;
		}
	}

}
