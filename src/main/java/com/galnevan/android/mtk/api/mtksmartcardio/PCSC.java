/*
 * Puts PC/SC-style calls in front of a bound smart card service. The constructor starts the bind
 * and sets CONNECTING. The connection callback then establishes a context, sets ONLINE or DEAD,
 * wakes threads blocked in waitConnected and tells the registered listeners. validatePCSC is the
 * gate callers run before forwarding a call: it waits out CONNECTING and rejects any other state
 * but ONLINE. Each forwarding method hands a fresh SmartCardError to the service and turns a
 * remote failure or a nonzero error code into a PCSCException.
 */
package com.galnevan.android.mtk.api.mtksmartcardio;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.galnevan.android.mtk.PBLog;
import com.galnevan.android.mtk.PBServiceBinder;
import com.galnevan.android.mtk.api.PBInitializedCallback;
import com.galnevan.android.mtk.api.smartcardio.CardException;
import com.galnevan.android.mtk.biometrics.IPBClientAlive;
import com.galnevan.android.mtk.smartcard.ISmartCard;
import com.galnevan.android.mtk.smartcard.SmartCardError;

import java.util.ArrayList;

/*
 * Interface between MTKTerminals and SmartCard service. It holds the service
 * connection, and forwards all functions to the smart card service.
 */
public final class PCSC {

	/**
	 * OFFLINE follows a service disconnect, CONNECTING lasts from the constructor until the bind
	 * result, ONLINE follows a successful establishContext, and DEAD follows a failed bind, a
	 * failed context setup or close.
	 */
	protected static enum State {
		OFFLINE,
		CONNECTING,
		ONLINE,
		DEAD
	};

	public static int SCOPE_SYSTEM = 2;

	static final int SCARD_PROTOCOL_T0 = 1;
	static final int SCARD_PROTOCOL_T1 = 2;

	static final int SCARD_LEAVE_CARD = 0;
	static final int SCARD_RESET_CARD = 1;

	/**
	 * These codes are the CardException status values, so a PCSCException code can be passed
	 * straight into a CardException, as validatePCSC does with e.code.
	 */
	static final int SCARD_E_TIMEOUT = CardException.STATUS_TIMEOUT;
	static final int SCARD_E_NO_SMARTCARD = CardException.STATUS_NO_SMARTCARD;
	static final int SCARD_E_PROTO_MISMATCH = CardException.STATUS_PROTO_MISMATCH;
	static final int SCARD_E_READER_UNAVAILABLE = CardException.STATUS_READER_UNAVAILABLE;
	static final int SCARD_W_REMOVED_CARD = CardException.STATUS_REMOVED_CARD;

	private Context androidContext = null;

	private int scope = 0;

	/**
	 * Context id from establishContext. Context-level calls (listReaders, connect,
	 * getStatusChange, cancel, releaseContext) pass it; card-level calls pass a card id instead.
	 * Reset to 0 on disconnect.
	 */
	protected long pcscContext = 0;

	private ISmartCard sc = null;

	/**
	 * volatile because the connection callbacks write it while other threads read it, including
	 * the wait loop in waitConnected.
	 */
	protected volatile State state = State.OFFLINE;

	/**
	 * Listeners for the bind outcome or shutdown. The list is cleared after initializationFailed
	 * or uninitialized is sent, so those two are never both sent to the same registration.
	 */
	private ArrayList<PBInitializedCallback> callbacks = new ArrayList<PBInitializedCallback>();

	/**
	 * waitConnected waits on this monitor, and onServiceConnected notifies it once the state has
	 * left CONNECTING.
	 */
	private transient Object serviceConnectionLock = new Object();

	/**
	 * Example: while the bind is pending, a call from a worker thread blocks here until the
	 * callback decides. DEAD or OFFLINE fails at once with STATUS_NO_SERVICE. On the main thread,
	 * waitConnected throws IllegalThreadStateException, which passes through uncaught.
	 */
	static void validatePCSC(PCSC pcsc) throws CardException {
		if (pcsc == null) {
			throw new CardException(
					"MTKTerminals not properly initialized / service handler object is null",
					CardException.STATUS_NO_SERVICE);
		}

		if (pcsc.state == State.CONNECTING) {
			try {
				pcsc.waitConnected();
			} catch (PCSCException e) {
				throw new CardException("Failed while waiting for service", e,
						e.code);
			}
		} else if (pcsc.state != State.ONLINE) {
			throw new CardException(
					"The client is no longer connected to the smart card service",
					CardException.STATUS_NO_SERVICE);
		}
	}

	/**
	 * Empty stub that establishContext hands to the service together with the scope.
	 */
	IPBClientAlive clientAliveCallback = new IPBClientAlive.Stub() {
	};

	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder boundService) {
			// sc must be set before establishContext, which calls through it.
			sc = ISmartCard.Stub.asInterface(boundService);

			PBLog.logD(PBLog.TAG_API, "PCSC:onServiceConnected()");

			try {
				pcscContext = establishContext();
			} catch (PCSCException e) {
				// The state is set before notifyAll, so a woken waitConnected sees DEAD and throws
				// instead of waiting again.
				state = State.DEAD;

				/*
				 * This is for waitConnected() that waits for the connection
				 * result.
				 */
				synchronized (serviceConnectionLock) {
					serviceConnectionLock.notifyAll();
				}

				// As after a failed bind, listeners hear initializationFailed() and are dropped, so a
				// later close() does not also send uninitialized() to them.
				for (PBInitializedCallback cb : callbacks) {
					cb.initializationFailed();
				}
				callbacks.clear();

				e.printStackTrace();
				return;
			}

			// Set before the notify and before the listeners run, so both woken waiters and
			// listeners that call validatePCSC find the connection usable.
			state = State.ONLINE;

			/*
			 * This is for waitConnected() that waits for the connection result.
			 */
			synchronized (serviceConnectionLock) {
				serviceConnectionLock.notifyAll();
			}

			for (PBInitializedCallback cb : callbacks) {
				cb.initialized();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			state = State.OFFLINE;
			sc = null;

			// Unbinding here leaves the state OFFLINE, so a later close() returns at its first
			// check and does not unbind again.
			androidContext.unbindService(connection);

			PBLog.logD(PBLog.TAG_API, "PCSC:onServiceDisconnected()");

			for (PBInitializedCallback cb : callbacks) {
				cb.uninitialized();
			}

			callbacks.clear();
			pcscContext = 0L;
		}
	};

	/**
	 * Same as the three-argument constructor with no listener registered.
	 */
	public PCSC(Context androidContext, int scope) {
		this(androidContext, scope, null);
	}

	public PCSC(Context androidContext, int scope,
			PBInitializedCallback listener) {
		this.androidContext = androidContext;
		this.scope = scope;

		if (listener != null) {
			registerCallback(listener);
		}

		// Set before binding so that validatePCSC, called right after construction, waits for the
		// result instead of failing as OFFLINE.
		state = State.CONNECTING;

		try {

			boolean res = PBServiceBinder.bindService(this.androidContext,
					"com.galnevan.android.intent.SmartCardService", connection);

			// A false result and an exception both end in DEAD, and no connection callback follows
			// either of them.
			if (!res) {
				PBLog.logD(PBLog.TAG_API, "PCSC:Failed to bind service!");
				state = State.DEAD;
			}
		} catch (Exception e) {
			PBLog.logD(PBLog.TAG_API, "PCSC:Failed to bind service!", e);
			state = State.DEAD;
		}

		// On a failed bind the listener hears initializationFailed before the constructor returns.
		// It is then removed, leaving the list empty.
		if (state == State.DEAD) {
			for (PBInitializedCallback cb : callbacks) {
				cb.initializationFailed();
			}

			unregisterCallback(listener);
		}
	}

	public void close() {

		// After a failed bind there is no service, no binding and no listener left to tell. After a
		// disconnect, onServiceDisconnected() has already unbound and told the listeners.
		if (state == State.OFFLINE || (state == State.DEAD && sc == null)) {
			return;
		}

		// A failed release is only printed, so the unbind and the listener notice still happen.
		try {
			releaseContext();
		} catch (PCSCException e) {
			e.printStackTrace();
		}

		androidContext.unbindService(connection);

		state = State.DEAD;

		for (PBInitializedCallback cb : callbacks) {
			cb.uninitialized();
		}

		callbacks.clear();
	}

	public void waitConnected() throws PCSCException {

		// ServiceConnection callbacks arrive on the main thread, so blocking it here would keep
		// the state at CONNECTING forever.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			PBLog.logI(PBLog.TAG_API,
					"waitConnected() was called on the main/UI thread!");
			throw new IllegalThreadStateException(
					"waitConnected() cannot be called on the main thread!");
		}

		// Fast paths: a finished bind needs no lock, and a dead one fails at once.
		if (state == State.ONLINE) {
			return;
		} else if (state == State.DEAD) {
			throw new PCSCException(CardException.STATUS_NO_SERVICE);
		}

		synchronized (serviceConnectionLock) {
			try {
				// There is no timeout. The state is checked again under the lock, so a result that
				// arrived since the check above is not waited for. An interrupt also ends the wait,
				// and the state check below decides the result.
				while (state == State.CONNECTING) {
					serviceConnectionLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Covers DEAD, OFFLINE, and CONNECTING still in place after an interrupt ended the wait.
		if (state != State.ONLINE) {
			throw new PCSCException(CardException.STATUS_NO_SERVICE);
		}
	}

	/**
	 * Checks if the client is connected to the PCSC
	 * 
	 * @return true if the service connection is online
	 */
	public boolean isConnected() {

		if (state == State.ONLINE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * ArrayList keeps duplicates, so a listener registered twice is told twice.
	 */
	void registerCallback(PBInitializedCallback listener) {
		callbacks.add(listener);
	}

	/**
	 * Null is ignored because the constructor passes its listener here even when none was given.
	 */
	void unregisterCallback(PBInitializedCallback listener) {
		if (listener == null) {
			return;
		}
		callbacks.remove(listener);
	}

	/**
	 * Every forwarder below follows this pattern: a RemoteException becomes STATUS_UNKNOWN_ERROR
	 * with the exception as cause, and a nonzero code in error is thrown afterwards. throwIt
	 * always throws, so the return is reached only after a successful call.
	 */
	String[] listReaders() throws PCSCException {
		SmartCardError error = new SmartCardError();

		String[] readers = null;

		try {
			readers = sc.listReaders(pcscContext, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);

		return readers;
	}

	/**
	 * The returned handle is the card id that reconnect, transmit, status, disconnect, the
	 * transaction calls, control and the attribute calls take.
	 */
	long connect(String readerName, int shareMode, int[] preferredProtocols)
			throws PCSCException {
		SmartCardError error = new SmartCardError();

		long handle = 0L;

		try {
			handle = sc.connect(pcscContext, readerName, shareMode,
					preferredProtocols, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);

		return handle;
	}

	/**
	 * Returns the id the service gives back; the code does not assume it is the same as cardId.
	 */
	long reconnect(long cardId, String readerName, int shareMode,
			int[] preferredProtocol) throws PCSCException {
		SmartCardError error = new SmartCardError();

		long newCardId = 0L;

		try {
			newCardId = sc.reconnect(cardId, readerName, shareMode,
					preferredProtocol, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);

		return newCardId;
	}

	byte[] transmit(long cardId, byte[] command) throws PCSCException {
		SmartCardError error = new SmartCardError();

		byte[] response = null;

		try {
			response = sc.transmit(cardId, command, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);

		return response;
	}

	byte[] status(long cardId) throws PCSCException {
		SmartCardError error = new SmartCardError();

		byte[] atr = null;

		try {
			atr = sc.status(cardId, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);

		return atr;
	}

	/**
	 * Takes the context rather than a card id, so it can watch readers that have no connection
	 * open.
	 */
	int[] getStatusChange(long timeout, int[] currentState, String[] readerNames)
			throws PCSCException {
		SmartCardError error = new SmartCardError();

		int[] newState = null;

		try {
			newState = sc.getStatusChange(pcscContext, timeout, currentState,
					readerNames, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);

		return newState;
	}

	void cancel() throws PCSCException {
		SmartCardError error = new SmartCardError();

		try {
			sc.cancel(pcscContext, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);
	}

	void disconnect(long cardId, int disposition) throws PCSCException {
		SmartCardError error = new SmartCardError();

		try {
			sc.disconnect(cardId, disposition, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);
	}

	void beginTransaction(long cardId) throws PCSCException {
		SmartCardError error = new SmartCardError();

		try {
			sc.beginTransaction(cardId, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);
	}

	void endTransaction(long cardId, int disposition) throws PCSCException {
		SmartCardError error = new SmartCardError();

		try {
			sc.endTransaction(cardId, disposition, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);
	}

	byte[] control(long cardId, int controlCode, byte[] sendBuffer)
			throws PCSCException {
		byte[] response = null;
		SmartCardError error = new SmartCardError();

		try {
			response = sc.control(cardId, controlCode, sendBuffer, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);

		return response;
	}

	byte[] getAttribute(long cardId, int attributeId) throws PCSCException {
		byte[] response = null;
		SmartCardError error = new SmartCardError();

		try {
			response = sc.getAttribute(cardId, attributeId, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);

		return response;
	}

	void setAttribute(long cardId, int attributeId, byte[] value)
			throws PCSCException {
		SmartCardError error = new SmartCardError();

		try {
			sc.setAttribute(cardId, attributeId, value, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);
	}

	/**
	 * Called only from onServiceConnected. Its result becomes pcscContext, and a failure here
	 * makes the state DEAD. The id is logged in hex.
	 */
	protected long establishContext() throws PCSCException {
		SmartCardError error = new SmartCardError();

		long contextId = 0L;

		try {
			contextId = sc.establishContext(scope, clientAliveCallback, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);

		PBLog.logD(PBLog.TAG_API,
				String.format("CONTEXT ID 0x%08x", contextId));

		return contextId;
	}

	/**
	 * Called from close, which goes on to unbind even if this throws.
	 */
	protected void releaseContext() throws PCSCException {
		SmartCardError error = new SmartCardError();

		try {
			sc.releaseContext(pcscContext, error);
		} catch (RemoteException e) {
			PCSCException.throwIt(e);
		}

		PCSCException.throwIf(error);
	}


}
