package com.galnevan.android.mtk.api.smartcardio;

/** This class represents a smart card terminal.
 * To access a smart card, first obtain a TerminalFactory object by calling
 * {@link TerminalFactory#getDefault()}. Then get a list of CardTerminal objects by calling
 * {@link TerminalFactory#terminals()} and then request a connection to a card from 
 * the desired terminal by calling {@link CardTerminals#getTerminal(String name)}
 * and then {@link CardTerminal#connect(String protocol)}.  
 *
 */
public abstract class CardTerminal {
    
    /**
     * Returns the reader name of this reader.
     *
     * @return the reader name unique for this reader
     */
    public abstract String getName();
    
    /**
     * Establishes a connection to the card. This operation
     * corresponds to a power on according to ISO7816-3.
     *  
     * @param protocol the protocol to use for the connection
     * @return the card
     * @throws CardException if a connection could not be established with the
     * given parameters, or any other card error occurs
     */
    public abstract Card connect(String protocol) throws CardException;
    
    /**
     * Returns true if there is a card present in this terminal.
     * There is no guarantee that the card is still present when
     * {@link #connect(String protocol)} is called.
     *
     * @return true if there is a card present in the reader.
     * @throws CardException
     */
    public abstract boolean isCardPresent() throws CardException;
    
    /**
     * Waits for the state to become "card present".
     * Returns false if the method returns due to a timeout.
     * 
     * @param timeout the maximal number of milliseconds to wait,
     * must be greater or equal to 0.
     * A value of 0 means wait for an unlimited period of time.
     * @return true if a card is present
     * @throws CardException
     */    
    public abstract boolean waitForCardPresent(long timeout) throws CardException;

    /**
     * Waits for the state to become "card absent".
     * Returns false if the method returns due to a timeout.
     * 
     * @param timeout the maximal number of milliseconds to wait,
     * must be greater or equal to 0.
     * A value of 0 means wait for an unlimited period of time.
     * @return true if a card is absent
     * @throws CardException
     */    
    public abstract boolean waitForCardAbsent(long timeout) throws CardException;  
    
}
