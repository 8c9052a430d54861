package com.galnevan.android.mtk.smartcard;

import com.galnevan.android.mtk.biometrics.IPBClientAlive;
import com.galnevan.android.mtk.smartcard.SmartCardError;

/** The smart-card service (PC/SC), bound by the action com.galnevan.android.intent.SmartCardService. */
interface ISmartCard {
    long establishContext(int scope, IPBClientAlive client, out SmartCardError error);

    void releaseContext(long context, out SmartCardError error);

    String[] listReaders(long context, out SmartCardError error);

    long connect(long context, String readerName, int shareMode, inout int[] preferredProtocols,
            out SmartCardError error);

    long reconnect(long cardId, String readerName, int shareMode, inout int[] preferredProtocol,
            out SmartCardError error);

    byte[] transmit(long cardId, in byte[] command, out SmartCardError error);

    byte[] status(long cardId, out SmartCardError error);

    int[] getStatusChange(long context, long timeout, in int[] currentState, in String[] readerNames,
            out SmartCardError error);

    void cancel(long context, out SmartCardError error);

    void disconnect(long cardId, int disposition, out SmartCardError error);

    void beginTransaction(long cardId, out SmartCardError error);

    void endTransaction(long cardId, int disposition, out SmartCardError error);

    byte[] control(long cardId, int controlCode, in byte[] sendBuffer, out SmartCardError error);

    byte[] getAttribute(long cardId, int attributeId, out SmartCardError error);

    void setAttribute(long cardId, int attributeId, in byte[] value, out SmartCardError error);
}
