package com.galnevan.android.mtk.api.smartcardio;

import java.util.List;

/** The set of terminals supported by a {@link TerminalFactory}, obtained by
 * {@link TerminalFactory#terminals()}.
 *
 */
public abstract class CardTerminals {

    /**
     * Which terminals {@link #list(State)} returns.
     */
    public static enum State {
        /** all terminals */
        ALL,
        /** terminals with a card present */
        CARD_PRESENT,
        /** terminals with no card present */
        CARD_ABSENT
    }

    /**
     * Returns the terminals in the given state.
     *
     * @param state the state of the terminals to list
     * @return the terminals in that state, empty if none
     * @throws CardException if the listing fails
     */
    public abstract List<CardTerminal> list(State state) throws CardException;

    /**
     * Waits for a card to be inserted or removed.
     *
     * @param timeout the number of milliseconds to wait, 0 for no limit
     * @return false if the method returns due to a timeout
     * @throws CardException if the wait fails
     */
    public abstract boolean waitForChange(long timeout) throws CardException;
}
