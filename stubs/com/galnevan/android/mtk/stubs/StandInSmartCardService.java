/*
 * STAND-IN for the host's smart-card service (action com.galnevan.android.intent.SmartCardService)
 * and its card readers, which are not rebuilt. Whoever runs it adds readers by name and inserts a
 * card as its ATR plus the function that answers its APDUs; the service answers as PC/SC does.
 */
package com.galnevan.android.mtk.stubs;

import android.os.IInterface;

import com.galnevan.android.mtk.biometrics.IPBClientAlive;
import com.galnevan.android.mtk.smartcard.CardATR;
import com.galnevan.android.mtk.smartcard.ISmartCard;
import com.galnevan.android.mtk.smartcard.SmartCardError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

public class StandInSmartCardService extends ISmartCard.Stub {
    static final int SCARD_E_CANCELLED = 0x80100002;
    static final int SCARD_E_INVALID_HANDLE = 0x80100003;
    static final int SCARD_E_UNKNOWN_READER = 0x80100009;
    static final int SCARD_E_TIMEOUT = 0x8010000A;
    static final int SCARD_E_SHARING_VIOLATION = 0x8010000B;
    static final int SCARD_E_NO_SMARTCARD = 0x8010000C;
    static final int SCARD_E_PROTO_MISMATCH = 0x8010000F;
    static final int SCARD_E_NOT_TRANSACTED = 0x80100016;
    static final int SCARD_E_UNSUPPORTED_FEATURE = 0x80100022;
    static final int SCARD_E_NO_READERS_AVAILABLE = 0x8010002E;
    static final int SCARD_W_REMOVED_CARD = 0x80100069;

    static final int SCARD_STATE_EMPTY = 0x10;
    static final int SCARD_STATE_PRESENT = 0x20;
    static final int SCARD_PROTOCOL_T0 = 1;
    static final int SCARD_PROTOCOL_T1 = 2;

    private static final class Card {
        final byte[] atr;
        final UnaryOperator<byte[]> answer;
        final boolean[] openChannels = new boolean[4];
        long heldBy = 0;

        Card(byte[] atr, UnaryOperator<byte[]> answer) {
            this.atr = atr;
            this.answer = answer;
        }
    }

    private static final class Handle {
        final String reader;
        final Card card;

        Handle(String reader, Card card) {
            this.reader = reader;
            this.card = card;
        }
    }

    /** Reader name to the card in it, null for an empty reader. */
    private final Map<String, Card> readers = new LinkedHashMap<>();
    private final Map<Long, Handle> handles = new HashMap<>();
    private final Set<Long> contexts = new HashSet<>();
    private final Set<Long> waiting = new HashSet<>();
    private final Set<Long> cancelled = new HashSet<>();
    private long nextId = 1;
    private int contextFailure = 0;

    public synchronized void addReader(String name) {
        readers.put(name, null);
    }

    /** Inserts a card: its ATR, and the function that answers each APDU it is sent. */
    public synchronized void insertCard(String reader, byte[] atr, UnaryOperator<byte[]> answer) {
        readers.put(reader, new Card(atr, answer));
        notifyAll();
    }

    public synchronized void removeCard(String reader) {
        readers.put(reader, null);
        notifyAll();
    }

    /** Makes every later establishContext fail with this PC/SC code, as a service whose daemon is down. */
    public synchronized void refuseContexts(int code) {
        contextFailure = code;
    }

    private static <T> T fail(SmartCardError error, int code) {
        error.code = code;
        return null;
    }

    private boolean knownContext(long context, SmartCardError error) {
        if (!contexts.contains(context)) {
            error.code = SCARD_E_INVALID_HANDLE;
        }
        return error.code == 0;
    }

    /** The handle's card while it is still in its reader, else null with the error set. */
    private Card liveCard(long cardId, SmartCardError error) {
        Handle handle = handles.get(cardId);
        if (handle == null) {
            return fail(error, SCARD_E_INVALID_HANDLE);
        }
        if (readers.get(handle.reader) != handle.card) {
            return fail(error, SCARD_W_REMOVED_CARD);
        }
        return handle.card;
    }

    @Override
    public synchronized long establishContext(int scope, IPBClientAlive client, SmartCardError error) {
        if (contextFailure != 0) {
            error.code = contextFailure;
            return 0;
        }
        contexts.add(nextId);
        return nextId++;
    }

    @Override
    public synchronized void releaseContext(long context, SmartCardError error) {
        if (knownContext(context, error)) {
            contexts.remove(context);
        }
    }

    @Override
    public synchronized String[] listReaders(long context, SmartCardError error) {
        if (!knownContext(context, error)) {
            return null;
        }
        if (readers.isEmpty()) {
            return fail(error, SCARD_E_NO_READERS_AVAILABLE);
        }
        return readers.keySet().toArray(new String[0]);
    }

    /** Picks T=1 or T=0 among the requested protocols that the card's ATR offers. */
    @Override
    public synchronized long connect(long context, String readerName, int shareMode, int[] preferredProtocols,
            SmartCardError error) {
        if (!knownContext(context, error)) {
            return 0;
        }
        if (!readers.containsKey(readerName)) {
            error.code = SCARD_E_UNKNOWN_READER;
            return 0;
        }
        Card card = readers.get(readerName);
        if (card == null) {
            error.code = SCARD_E_NO_SMARTCARD;
            return 0;
        }
        // Bit n of the ATR's protocols is T=n, as in the PC/SC protocol mask.
        int common = preferredProtocols[0] & new CardATR(card.atr).getAvailProtocols();
        if ((common & SCARD_PROTOCOL_T1) != 0) {
            preferredProtocols[0] = SCARD_PROTOCOL_T1;
        } else if ((common & SCARD_PROTOCOL_T0) != 0) {
            preferredProtocols[0] = SCARD_PROTOCOL_T0;
        } else {
            error.code = SCARD_E_PROTO_MISMATCH;
            return 0;
        }
        handles.put(nextId, new Handle(readerName, card));
        return nextId++;
    }

    @Override
    public long reconnect(long cardId, String readerName, int shareMode, int[] preferredProtocol, SmartCardError error) {
        // Every reconnect fails with SCARD_E_UNSUPPORTED_FEATURE here, unlike PC/SC's
        // SCardReconnect, which reopens the connection to the card in the reader with the new
        // share mode and protocol.
        error.code = SCARD_E_UNSUPPORTED_FEATURE;
        return 0;
    }

    /** Answers MANAGE CHANNEL open and close (channels 1 to 3) itself; the card answers the rest. */
    @Override
    public synchronized byte[] transmit(long cardId, byte[] command, SmartCardError error) {
        Card card = liveCard(cardId, error);
        if (card == null) {
            return null;
        }
        if (command.length >= 4 && command[1] == 0x70) {
            if (command[2] == 0x00) {
                for (int channel = 1; channel < card.openChannels.length; channel++) {
                    if (!card.openChannels[channel]) {
                        card.openChannels[channel] = true;
                        return new byte[] {(byte) channel, (byte) 0x90, 0x00};
                    }
                }
                return new byte[] {0x6A, (byte) 0x81};
            }
            int channel = command[3];
            if (command[2] == (byte) 0x80 && channel > 0 && channel < card.openChannels.length
                    && card.openChannels[channel]) {
                card.openChannels[channel] = false;
                return new byte[] {(byte) 0x90, 0x00};
            }
            return new byte[] {0x68, (byte) 0x81};
        }
        return card.answer.apply(command);
    }

    @Override
    public synchronized byte[] status(long cardId, SmartCardError error) {
        Card card = liveCard(cardId, error);
        return card == null ? null : card.atr.clone();
    }

    private int[] states(String[] readerNames, SmartCardError error) {
        int[] states = new int[readerNames.length];
        for (int i = 0; i < readerNames.length; i++) {
            if (!readers.containsKey(readerNames[i])) {
                return fail(error, SCARD_E_UNKNOWN_READER);
            }
            // Each reader gets only EMPTY or PRESENT, whereas PC/SC's SCardGetStatusChange also
            // reports flags such as SCARD_STATE_CHANGED and the card's ATR in each reader state.
            states[i] = readers.get(readerNames[i]) == null ? SCARD_STATE_EMPTY : SCARD_STATE_PRESENT;
        }
        return states;
    }

    /**
     * Answers at once when a reader's state differs from the caller's current state, else when a
     * card is inserted or removed within the timeout in ms (-1: no limit).
     */
    @Override
    public synchronized int[] getStatusChange(long context, long timeout, int[] currentState, String[] readerNames,
            SmartCardError error) {
        if (!knownContext(context, error)) {
            return null;
        }
        long end = System.currentTimeMillis() + timeout;
        waiting.add(context);
        try {
            while (true) {
                int[] states = states(readerNames, error);
                if (states == null || !Arrays.equals(states, currentState)) {
                    return states;
                }
                if (cancelled.remove(context)) {
                    return fail(error, SCARD_E_CANCELLED);
                }
                long left = end - System.currentTimeMillis();
                if (timeout != -1 && left <= 0) {
                    return fail(error, SCARD_E_TIMEOUT);
                }
                try {
                    wait(timeout == -1 ? 0 : left);
                } catch (InterruptedException e) {
                    return fail(error, SCARD_E_CANCELLED);
                }
            }
        } finally {
            waiting.remove(context);
            cancelled.remove(context);
        }
    }

    /** Ends a getStatusChange that waits on this context. */
    @Override
    public synchronized void cancel(long context, SmartCardError error) {
        if (knownContext(context, error) && waiting.contains(context)) {
            cancelled.add(context);
            notifyAll();
        }
    }

    @Override
    public synchronized void disconnect(long cardId, int disposition, SmartCardError error) {
        Handle handle = handles.remove(cardId);
        if (handle == null) {
            error.code = SCARD_E_INVALID_HANDLE;
        } else if (handle.card.heldBy == cardId) {
            handle.card.heldBy = 0;
        }
    }

    /** Holds the card for this handle; another handle meets a sharing violation until it ends. */
    @Override
    public synchronized void beginTransaction(long cardId, SmartCardError error) {
        Card card = liveCard(cardId, error);
        if (card == null) {
            return;
        }
        if (card.heldBy != 0 && card.heldBy != cardId) {
            error.code = SCARD_E_SHARING_VIOLATION;
            return;
        }
        card.heldBy = cardId;
    }

    @Override
    public synchronized void endTransaction(long cardId, int disposition, SmartCardError error) {
        Card card = liveCard(cardId, error);
        if (card == null) {
            return;
        }
        if (card.heldBy != cardId) {
            error.code = SCARD_E_NOT_TRANSACTED;
            return;
        }
        card.heldBy = 0;
    }

    /** A loopback reader: echoes the command bytes. */
    @Override
    public synchronized byte[] control(long cardId, int controlCode, byte[] sendBuffer, SmartCardError error) {
        if (!handles.containsKey(cardId)) {
            return fail(error, SCARD_E_INVALID_HANDLE);
        }
        return sendBuffer.clone();
    }

    @Override
    public byte[] getAttribute(long cardId, int attributeId, SmartCardError error) {
        // Every attribute read fails here, unlike PC/SC's SCardGetAttrib, which returns reader and
        // card attributes such as the ATR.
        return fail(error, SCARD_E_UNSUPPORTED_FEATURE);
    }

    @Override
    public void setAttribute(long cardId, int attributeId, byte[] value, SmartCardError error) {
        // The value is dropped and the call always fails, whereas PC/SC's SCardSetAttrib hands the
        // attribute to the reader driver.
        error.code = SCARD_E_UNSUPPORTED_FEATURE;
    }

    /** As from another process: the library reaches it through the generated proxy and real Parcels. */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // Always null, whereas android.os.Binder returns the interface attached for a matching
        // descriptor, so callers never get this object directly.
        return null;
    }
}
