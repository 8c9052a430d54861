package com.galnevan.android.mtk.api.mtksmartcardio;

import android.content.Context;

import com.galnevan.android.mtk.api.PBInitializedCallback;
import com.galnevan.android.mtk.api.smartcardio.CardException;
import com.galnevan.android.mtk.api.smartcardio.CardTerminal;
import com.galnevan.android.mtk.api.smartcardio.CardTerminals;
import com.galnevan.android.mtk.api.smartcardio.TerminalFactorySpi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class MTKTerminals is a class that provides access to {@link CardTerminal}
 * objects.
 **/
public final class MTKTerminals extends CardTerminals {

	/**
	 * Rebuilt by every list() call; waitForChange() watches its first entry. It always holds every
	 * reader found, not the state-filtered subset that list() returned.
	 */
	List<CardTerminal> terminals = new ArrayList<CardTerminal>();

	private static PCSC factoryDefaultPcsc = null;

	/**
	 * Initialize the connection to the smart card service
	 * 
	 * @param androidContext
	 *            activity context
	 */
	public static void initialize(Context androidContext,
			PBInitializedCallback listener) {
		factoryDefaultPcsc = new PCSC(androidContext, PCSC.SCOPE_SYSTEM,
				listener);
	}

	/**
	 * Close the connection to the Precise MTK service
	 */
	public static void close() {
		if (factoryDefaultPcsc != null) {
			factoryDefaultPcsc.close();
		}
	}

	/**
	 * @return the PCSC object created by {@link #initialize}
	 * @throws CardException
	 *             if {@link #initialize} has not been called
	 */
	static PCSC getFactoryDefaultPcsc() throws CardException {
		if (factoryDefaultPcsc == null) {
			throw new CardException(
					"MTKTerminals not properly initialized / service handler object is null");
		}

		return factoryDefaultPcsc;
	}

	static final TerminalFactorySpi factory = new TerminalFactorySpi() {
		@Override
		protected CardTerminals engineTerminals() {
			// Instances from the factory share the static PCSC. Before initialize() it is null,
			// and list() or waitForChange() throws CardException.
			return new MTKTerminals(MTKTerminals.factoryDefaultPcsc);
		}
	};

	/*
	 * Returns the factory used to obtain MTKTerminals objects.
	 */
	public static TerminalFactorySpi getFactory() {
		return factory;
	}

	private PCSC pcsc;

	/**
	 * This instance binds its own service connection, separate from the static default.
	 */
	public MTKTerminals(Context androidContext,
			PBInitializedCallback initializedCallback) {
		pcsc = new PCSC(androidContext, PCSC.SCOPE_SYSTEM, initializedCallback);
	}

	/**
	 * Closes the service connection that this instance uses: its own one when the public
	 * constructor made it, else the default one of {@link #initialize}.
	 */
	public void closeConnection() {
		if (pcsc != null) {
			pcsc.close();
		}
	}

	private MTKTerminals(PCSC pcsc) {
		this.pcsc = pcsc;
	}

	/**
	 * Returns a list of available terminals.
	 * 
	 * @param state
	 *            the state of terminal in which to get the list.
	 * @return the list of available terminals.
	 * 
	 * @throws CardException
	 *             if call fails.
	 **/
	@Override
	public List<CardTerminal> list(State state) throws CardException {

		PCSC.validatePCSC(pcsc);

		String[] readers = new String[0];
		// Cleared before the service is asked, so an empty or failed listing leaves no stale
		// terminals. After the no-readers return, waitForChange() throws.
		terminals.clear();

		try {
			readers = pcsc.listReaders();
		} catch (PCSCException e) {
			/**
			 * Return an empty list if no readers were found
			 * (SCARD_E_NO_READERS_AVAILABLE)
			 */
			if (e.code == CardException.STATUS_NO_READERS_AVAILABLE)
				return Collections.emptyList();

			throw new CardException("listReaders failed", e, e.code);
		}

		for (String reader : readers) {
			terminals.add(new MTKTerminal(reader));
		}

		// Other states return every reader. Filtering queries card presence once or twice per
		// terminal.
		if (state == State.CARD_ABSENT || state == State.CARD_PRESENT) {

			List<CardTerminal> filteredList = new ArrayList<CardTerminal>();

			for (CardTerminal ct : terminals) {

				if (ct.isCardPresent() && state == State.CARD_PRESENT)
					filteredList.add(ct);
				else if (!ct.isCardPresent() && state == State.CARD_ABSENT)
					filteredList.add(ct);
			}

			if (filteredList.size() == 0)
				return Collections.emptyList();

			return Collections.unmodifiableList(filteredList);
		}

		// The unmodifiable list is a view of terminals, so a later list() call changes what
		// earlier callers see.
		return Collections.unmodifiableList(terminals);
	}

	/**
	 * Waits until the card state of the first terminal from the last call to
	 * {@link #list} changes, using {@link CardTerminal#waitForCardAbsent} if a
	 * card is present and {@link CardTerminal#waitForCardPresent} otherwise.
	 * 
	 * @param timeout
	 *            number of milliseconds to wait for a card state change
	 * @return the result of the wait call on the first terminal.
	 * 
	 * @throws CardException
	 *             if an error occurs or no terminals are available.
	 **/
	@Override
	public boolean waitForChange(long timeout) throws CardException {

		PCSC.validatePCSC(pcsc);

		if (terminals.size() == 0) {
			throw new CardException("No Terminals Available");
		}

		// Only the first terminal is watched. Changes on any other reader are not reported.
		if (terminals.get(0).isCardPresent()) {
			return terminals.get(0).waitForCardAbsent(timeout);
		} else {
			return terminals.get(0).waitForCardPresent(timeout);
		}
	}
}
