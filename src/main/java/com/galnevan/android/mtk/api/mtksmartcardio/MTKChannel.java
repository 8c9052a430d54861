/*
 * Sends APDUs over one logical channel of an MTKCard. Every command is rewritten so its CLA byte
 * carries the channel number, then passed to the PC/SC layer with the card's handle, and
 * PCSCException comes back as CardException with the same code. The ByteBuffer and CommandAPDU
 * forms both funnel into the private byte-array transmit.
 */
package com.galnevan.android.mtk.api.mtksmartcardio;

import com.galnevan.android.mtk.api.smartcardio.Card;
import com.galnevan.android.mtk.api.smartcardio.CardChannel;
import com.galnevan.android.mtk.api.smartcardio.CardException;
import com.galnevan.android.mtk.api.smartcardio.CommandAPDU;
import com.galnevan.android.mtk.api.smartcardio.ResponseAPDU;

import java.nio.ByteBuffer;

/**
 * A logical channel of an MTKCard. Number 0 is the basic channel. Every APDU goes out through the
 * card's PC/SC handle with the channel number put into its CLA byte.
 */
final class MTKChannel extends CardChannel {

	private final MTKCard card;

	private final int channel;

	MTKChannel(MTKCard card, int channel) {
		this.card = card;
		this.channel = channel;
	}

	@Override
	public Card getCard() {
		return card;
	}

	@Override
	public int getChannelNumber() {
		return channel;
	}

	@Override
	public ResponseAPDU transmit(CommandAPDU command) throws CardException {
		return new ResponseAPDU(transmit(command.getBytes()));
	}

	@Override
	public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
		// Reads the command from its position to its limit into a fresh array, leaving the
		// buffer's position at its limit.
		byte[] apdu = new byte[command.remaining()];
		command.get(apdu);
		byte[] answer = transmit(apdu);
		// The answer is written from index 0 whatever the buffer's position was; a buffer smaller
		// than the answer throws BufferOverflowException.
		response.position(0);
		response.put(answer);
		return answer.length;
	}

	@Override
	public void close() throws CardException {
		// Channel 0 always stays open; only channels from openLogicalChannel can be closed.
		if (channel == 0) {
			throw new IllegalStateException("The basic channel cannot be closed");
		}
		// MANAGE CHANNEL close: P1 0x80, P2 the channel number.
		byte[] answer = transmit(new byte[] {0x00, 0x70, (byte) 0x80, (byte) channel});
		ResponseAPDU response = new ResponseAPDU(answer);
		// Anything but status 9000 counts as refusal, and the channel is not reported closed.
		if (response.getSW() != 0x9000) {
			throw new CardException(String.format("Card rejected manage channel close SW=%04x", response.getSW()));
		}
	}

	/**
	 * Puts the channel number into the CLA byte as ISO 7816-4 lays down: bits 1-2 for channels 0 to
	 * 3, and the further interindustry class (bit 7 set, bits 1-4 the number less 4) for 4 to 19.
	 */
	private byte[] transmit(byte[] apdu) throws CardException {
		// Channel 2 with CLA 0x00 gives 0x02; channel 5 gives 0x40 | 1 = 0x41. Both masks also
		// clear 0x40 so the two class forms never mix.
		if (channel < 4) {
			apdu[0] = (byte) ((apdu[0] & 0xBC) | channel);
		} else {
			apdu[0] = (byte) ((apdu[0] & 0xB0) | 0x40 | (channel - 4));
		}

		PCSC pcsc = MTKTerminals.getFactoryDefaultPcsc();
		PCSC.validatePCSC(pcsc);

		try {
			return pcsc.transmit(card.cardId, apdu);
		} catch (PCSCException e) {
			throw new CardException("transmit failed", e, e.code);
		}
	}
}
