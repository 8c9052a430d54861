package com.galnevan.android.mtk.api.smartcardio;

import java.nio.ByteBuffer;

/** The CardChannel class represents a logical channel to a smart card inside a Card.
 *
 */
public abstract class CardChannel {
	
	/**
	 * Returns the Card this channel belongs to.
	 * 
	 * @return the Card this channel belongs to.
	 */
	public abstract Card getCard();
	
	/**
	 * Returns the channel number of this CardChannel.
	 * The channel number is assigned to this channel when it is established.
	 *
	 * @return the channel number of this CardChannel.
	 */
    public abstract int getChannelNumber();
    
    /**
     * Transmits a command APDU to the card and returns the card's response. If necessary, 
     * this method automatically sends GET RESPONSE commands to retrieve 
     * the response data.
     * 
     * @param command  the command APDU to send. Must not be null.
     * @return      the response APDU received from the card.
     * @throws CardException if transmission failed as a result of a card or
     * communication error 
     */
    public abstract ResponseAPDU transmit(CommandAPDU command) throws CardException;
    
    /**
     * Transmits the command APDU contained in the specified ByteBuffer to the card and 
     * stores the response APDU in the specified ByteBuffer. 
     * All data transmitted in the command must be preceded with Lc,
     * and the Lc must be set. All data expected back
     * must be followed with Le.
     * <br>
     * Data returned by the card is stored in the response by first setting position to zero
     * and then increasing the position by one byte for each byte received from the card.
     * Except for updating position, no other field in the ByteBuffer object is modified.
     * 
     * @param command the buffer containing the command APDU to be sent. Must not be null
     * and have remaining bytes.
     * @param response the buffer for the response APDU received from the card,
     * must not be null and must have at least 258 bytes remaining.
     * @return the length of the response APDU 
     * @throws CardException if transmission failed as a result of a card or
     * communication error
     */
    public abstract int transmit(ByteBuffer command, ByteBuffer response) throws CardException;
    
    /**
     * Releases this channel with the card. Once released,
     * a new connection to the card can be established by calling
     * {@link Card#openLogicalChannel()} if the card is still physically connected.
     */
    public abstract void close() throws CardException;
}
