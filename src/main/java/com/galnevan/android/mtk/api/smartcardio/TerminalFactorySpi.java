package com.galnevan.android.mtk.api.smartcardio;

/** The service provider behind {@link TerminalFactory}.
 *
 */
public abstract class TerminalFactorySpi {

    /**
     * Returns the CardTerminals of this provider.
     *
     * @return the CardTerminals of this provider.
     */
    protected abstract CardTerminals engineTerminals();
}
