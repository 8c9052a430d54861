package com.galnevan.android.mtk.api.smartcardio;

/** A smart card connected through a {@link CardTerminal}, obtained by
 * {@link CardTerminal#connect(String protocol)}.
 *
 */
public abstract class Card {

    /**
     * Returns the ATR of this card.
     *
     * @return the ATR of this card.
     */
    public abstract ATR getATR();

    /**
     * Returns the protocol in use for this card, "T=0" or "T=1".
     *
     * @return the protocol in use for this card.
     */
    public abstract String getProtocol();

    /**
     * Returns the CardChannel for the basic logical channel, number 0.
     *
     * @return the basic channel of this card.
     */
    public abstract CardChannel getBasicChannel();

    /**
     * Opens a new logical channel to the card with MANAGE CHANNEL and returns it.
     *
     * @return the new logical channel.
     * @throws CardException if the card rejects it or the transmission fails
     */
    public abstract CardChannel openLogicalChannel() throws CardException;

    /**
     * Requests exclusive access to this card.
     *
     * @throws CardException if exclusive access could not be had
     */
    public abstract void beginExclusive() throws CardException;

    /**
     * Releases the exclusive access set up by {@link #beginExclusive()}.
     *
     * @throws CardException if the release fails
     */
    public abstract void endExclusive() throws CardException;

    /**
     * Sends a control command to the terminal and returns its response.
     *
     * @param controlCode the control code of the command
     * @param command the command data
     * @return the response from the terminal
     * @throws CardException if the command fails
     */
    public abstract byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException;

    /**
     * Disconnects the connection with this card.
     *
     * @param reset whether to reset the card after disconnecting
     * @throws CardException if the disconnect fails
     */
    public abstract void disconnect(boolean reset) throws CardException;
}
