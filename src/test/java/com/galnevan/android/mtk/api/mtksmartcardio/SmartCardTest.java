/*
 * Tests MTKTerminals, the smart-card API's connection to the host's card service. The default
 * connection is started by initialize, and TerminalFactory.getDefault serves terminals from it.
 * The tests add readers and cards on the StandInSmartCardService, then list terminals, wait for
 * card changes, connect with protocol choices, exchange APDUs, and take the card exclusively. They
 * also cover bind failures, disconnects, and a lost-wake-up race on the connection lock. The open
 * flag tells @After whether the default connection still needs closing.
 */
package com.galnevan.android.mtk.api.mtksmartcardio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galnevan.android.mtk.api.RecordingCallback;
import com.galnevan.android.mtk.api.smartcardio.ATR;
import com.galnevan.android.mtk.api.smartcardio.Card;
import com.galnevan.android.mtk.api.smartcardio.CardChannel;
import com.galnevan.android.mtk.api.smartcardio.CardException;
import com.galnevan.android.mtk.api.smartcardio.CardNotPresentException;
import com.galnevan.android.mtk.api.smartcardio.CardTerminal;
import com.galnevan.android.mtk.api.smartcardio.CardTerminals;
import com.galnevan.android.mtk.api.smartcardio.CardTerminals.State;
import com.galnevan.android.mtk.api.smartcardio.CommandAPDU;
import com.galnevan.android.mtk.api.smartcardio.ResponseAPDU;
import com.galnevan.android.mtk.api.smartcardio.TerminalFactory;
import com.galnevan.android.mtk.stubs.HostServices;
import com.galnevan.android.mtk.stubs.StandInSmartCardService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.UnaryOperator;

/** Jobs C1 to C6: TerminalFactory and MTKTerminals against the stand-in smart-card service. */
@RunWith(RobolectricTestRunner.class)
public class SmartCardTest {
    /** Offers T=0 and T=1. */
    private static final byte[] DUAL_ATR = {0x3B, (byte) 0x81, (byte) 0x80, 0x01, 0x52, 0x52};
    /** Offers T=0 only. */
    private static final byte[] T0_ATR = {0x3B, 0x02, 0x14, 0x50};
    /** The card answers each APDU with its CLA and INS, then 90 00. */
    private static final UnaryOperator<byte[]> ECHO_HEADER = apdu -> new byte[] {apdu[0], apdu[1], (byte) 0x90, 0x00};

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingCallback callback = new RecordingCallback();
    private StandInSmartCardService service;
    /**
     * Set once initialize has started the default connection, so close runs only when one exists.
     */
    private boolean open = false;

    /** Registers the host's services with the given readers, and initializes the library's default connection. */
    private void initialize(String... readers) {
        // Readers must be added before initialize so that the first list already sees them.
        service = HostServices.register(app).smartCard;
        for (String reader : readers) {
            service.addReader(reader);
        }
        MTKTerminals.initialize(app, callback);
        // Idling delivers the service connection callback, so the default connection is ready when
        // initialize returns.
        shadowOf(Looper.getMainLooper()).idle();
        open = true;
    }

    @After
    public void close() {
        // Tests that close the connection themselves, or never start it, leave open false so it is
        // not closed twice.
        if (open) {
            MTKTerminals.close();
        }
    }

    private static CardTerminal terminal(String name) throws CardException {
        // Looks the name up in a fresh State.ALL list on every call, and fails the test with the
        // missing name.
        for (CardTerminal terminal : TerminalFactory.getDefault().terminals().list(State.ALL)) {
            if (terminal.getName().equals(name)) {
                return terminal;
            }
        }
        throw new AssertionError(name);
    }

    private static int code(ThrowingRunnable call) {
        // Also returns the code of subclasses such as CardNotPresentException.
        return assertThrows(CardException.class, call::run).getSmartCardError();
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** Inserts or removes the card after 100 ms, on another thread. */
    private Thread later(Runnable change) {
        // The 100 ms delay lets the caller start waiting before the change happens; an interrupted
        // sleep skips the change.
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            change.run();
        });
        thread.start();
        return thread;
    }

    @Test
    public void connectsToTheServiceAndCloses() throws Exception {
        initialize("Reader");
        assertEquals(Arrays.asList("initialized"), callback.events);
        MTKTerminals.close();
        open = false;
        assertEquals(Arrays.asList("initialized", "uninitialized"), callback.events);
        // Once closed, the default connection reports STATUS_NO_SERVICE for every call.
        assertEquals(CardException.STATUS_NO_SERVICE, code(() -> TerminalFactory.getDefault().terminals().list(State.ALL)));

        RecordingCallback own = new RecordingCallback();
        // A separate instance with its own callback and its own connection, closed through
        // closeConnection rather than the static close.
        MTKTerminals terminals = new MTKTerminals(app, own);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("initialized"), own.events);
        assertEquals("Reader", terminals.list(State.ALL).get(0).getName());
        terminals.closeConnection();
        assertEquals(Arrays.asList("initialized", "uninitialized"), own.events);
        assertEquals(CardException.STATUS_NO_SERVICE, code(() -> terminals.list(State.ALL)));
    }

    @Test
    public void aWaiterWokenBeforeItWaitsStillSeesTheConnection() throws Exception {
        // No looper idling follows, so the connection stays pending when the waiter starts.
        HostServices.register(app);
        MTKTerminals.initialize(app, callback);
        open = true;
        PCSC pcsc = MTKTerminals.getFactoryDefaultPcsc();
        // Reflection reaches the private lock so that the test can hold it while the waiter runs.
        Field lockField = PCSC.class.getDeclaredField("serviceConnectionLock");
        lockField.setAccessible(true);
        AtomicBoolean connected = new AtomicBoolean();
        Thread waiter = new Thread(() -> {
            try {
                pcsc.waitConnected();
                connected.set(true);
            } catch (PCSCException e) {
                // not connected
            }
        });
        // Daemon, so a waiter that never wakes cannot keep the test JVM alive.
        waiter.setDaemon(true);
        // The connection arrives, and wakes whoever waits, after the waiter saw CONNECTING but
        // before it waits.
        synchronized (lockField.get(pcsc)) {
            waiter.start();
            // Spins until the waiter is BLOCKED, trying to enter the lock this thread holds, or
            // has already ended.
            while (waiter.isAlive() && waiter.getState() != Thread.State.BLOCKED) {
                Thread.sleep(1);
            }
            // The connection callback runs here, on the thread that already holds the lock, so it
            // finishes and signals before the waiter has a chance to wait.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The join is bounded. If the signal sent before the wait were lost, the waiter would
        // still be waiting and connected would stay false.
        waiter.join(5000);
        assertTrue(connected.get());
    }

    @Test
    public void aRefusedContextFailsTheInitialization() {
        // The service binds but refuses a context with STATUS_NO_SERVICE, which turns the
        // initialization into a failure.
        HostServices.register(app).smartCard.refuseContexts(CardException.STATUS_NO_SERVICE);
        MTKTerminals.initialize(app, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("initializationFailed"), callback.events);
        assertEquals(CardException.STATUS_NO_SERVICE, code(() -> TerminalFactory.getDefault().terminals().list(State.ALL)));

        MTKTerminals.close();
        // Closing after a failed initialization adds no uninitialized event but still unbinds the
        // one connection that was bound.
        assertEquals(Arrays.asList("initializationFailed"), callback.events);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void callsFailWithNoServiceCodeWhenNoServiceDeclaresTheAction() {
        RecordingCallback failed = new RecordingCallback();
        // Nothing is registered, so no service answers the bind and the constructor fails at once,
        // before any looper idling.
        MTKTerminals terminals = new MTKTerminals(app, failed);
        assertEquals(Arrays.asList("initializationFailed"), failed.events);
        assertEquals(CardException.STATUS_NO_SERVICE, code(() -> terminals.list(State.ALL)));
        // The default connection was never initialized for this app.
        assertEquals(CardException.STATUS_NO_SERVICE, code(() -> TerminalFactory.getDefault().terminals().list(State.ALL)));
    }

    @Test
    public void closeAfterAFailedBindOrADisconnectDoesNothingMore() {
        MTKTerminals.initialize(app, callback);
        // No bind took place, so close has nothing to unbind.
        MTKTerminals.close();
        assertEquals(Arrays.asList("initializationFailed"), callback.events);
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

        initialize("Reader");
        // Simulates the service dropping the connection.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        MTKTerminals.close();
        open = false;
        // The callback is shared across both initializations, so events accumulate. After the
        // disconnect and then close, there is one uninitialized event and exactly one unbind.
        assertEquals(Arrays.asList("initializationFailed", "initialized", "uninitialized"), callback.events);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void listsReadersByCardState() throws Exception {
        initialize("With card", "Empty");
        // Only "With card" gets a card, so the two state filters split the two readers.
        service.insertCard("With card", DUAL_ATR, ECHO_HEADER);
        CardTerminals terminals = TerminalFactory.getDefault().terminals();

        assertEquals(2, terminals.list(State.ALL).size());
        List<CardTerminal> present = terminals.list(State.CARD_PRESENT);
        assertEquals(1, present.size());
        assertEquals("With card", present.get(0).getName());
        assertEquals("Empty", terminals.list(State.CARD_ABSENT).get(0).getName());
    }

    @Test
    public void noReadersGiveAnEmptyList() throws Exception {
        initialize();
        assertTrue(TerminalFactory.getDefault().terminals().list(State.ALL).isEmpty());
    }

    @Test
    public void reportsCardsInsertedAndRemovedWhileWaiting() throws Exception {
        initialize("Reader");
        CardTerminal reader = terminal("Reader");
        assertFalse(reader.isCardPresent());
        // With no card the wait runs its full 50 ms and returns false.
        assertFalse(reader.waitForCardPresent(50));

        Thread insert = later(() -> service.insertCard("Reader", DUAL_ATR, ECHO_HEADER));
        // The insertion happens about 100 ms in, well within the 5000 ms wait.
        assertTrue(reader.waitForCardPresent(5000));
        insert.join();
        assertTrue(reader.isCardPresent());

        Thread remove = later(() -> service.removeCard("Reader"));
        assertTrue(reader.waitForCardAbsent(5000));
        remove.join();

        CardTerminals terminals = TerminalFactory.getDefault().terminals();
        terminals.list(State.ALL);
        // With no card change, a 50 ms wait for change times out and returns false; the insertion
        // that follows makes the next wait return true.
        assertFalse(terminals.waitForChange(50));
        Thread again = later(() -> service.insertCard("Reader", DUAL_ATR, ECHO_HEADER));
        assertTrue(terminals.waitForChange(5000));
        again.join();

        // Negative timeouts are rejected before any waiting.
        assertThrows(IllegalArgumentException.class, () -> reader.waitForCardPresent(-1));
        assertThrows(IllegalArgumentException.class, () -> reader.waitForCardAbsent(-1));
    }

    @Test
    public void connectsWithTheNegotiatedProtocolAndReusesALiveCard() throws Exception {
        initialize("Reader", "Empty", "Old card");
        service.insertCard("Reader", DUAL_ATR, ECHO_HEADER);
        service.insertCard("Old card", T0_ATR, ECHO_HEADER);
        CardTerminal reader = terminal("Reader");

        // The dual-protocol card accepts an explicit T=1 request.
        Card card = reader.connect("T=1");
        assertEquals("T=1", card.getProtocol());
        assertEquals(new ATR(DUAL_ATR), card.getATR());
        // While the card stays connected, "*" returns the same Card, and a request for T=0 is
        // refused with a protocol mismatch.
        assertSame(card, reader.connect("*"));
        assertEquals(CardException.STATUS_PROTO_MISMATCH, code(() -> reader.connect("T=0")));

        card.disconnect(false);
        // After a disconnect, a fresh Card is made and the other protocol becomes available.
        Card again = reader.connect("T=0");
        assertNotSame(card, again);
        assertEquals("T=0", again.getProtocol());

        // A T=0-only card answers "*" with T=0 and refuses T=1 as a mismatch. An unknown protocol
        // string such as "T=CL" counts as an invalid parameter instead.
        assertEquals("T=0", terminal("Old card").connect("*").getProtocol());
        assertEquals(CardException.STATUS_PROTO_MISMATCH, code(() -> terminal("Old card").connect("T=1")));
        assertEquals(CardException.STATUS_INVALID_PARAMETER, code(() -> terminal("Old card").connect("T=CL")));
        // An empty reader raises the not-present subclass, which carries STATUS_NO_SMARTCARD.
        CardNotPresentException absent = assertThrows(CardNotPresentException.class, () -> terminal("Empty").connect("*"));
        assertEquals(CardException.STATUS_NO_SMARTCARD, absent.getSmartCardError());
    }

    @Test
    public void exchangesApdusOnTheBasicAndLogicalChannels() throws Exception {
        initialize("Reader");
        service.insertCard("Reader", DUAL_ATR, ECHO_HEADER);
        Card card = terminal("Reader").connect("*");

        CardChannel basic = card.getBasicChannel();
        assertEquals(0, basic.getChannelNumber());
        // The echoing card returns CLA 00 and INS A4 as the response data, then 90 00 as the
        // status.
        ResponseAPDU response = basic.transmit(new CommandAPDU(0x00, 0xA4, 0x04, 0x00, new byte[] {(byte) 0xA0, 0x00}));
        assertArrayEquals(new byte[] {0x00, (byte) 0xA4}, response.getData());
        assertEquals(0x9000, response.getSW());

        ByteBuffer answer = ByteBuffer.allocate(258);
        // The buffer form returns the number of bytes written: 2 data bytes plus 2 status bytes
        // make 4, and answer[1] holds the echoed INS B0.
        assertEquals(4, basic.transmit(ByteBuffer.wrap(new byte[] {0x00, (byte) 0xB0, 0x00, 0x00, 0x10}), answer));
        assertEquals((byte) 0xB0, answer.get(1));
        // The basic channel cannot be closed.
        assertThrows(IllegalStateException.class, basic::close);

        CardChannel logical = card.openLogicalChannel();
        assertEquals(1, logical.getChannelNumber());
        assertSame(card, logical.getCard());
        // The command is built with CLA 0x00, yet the card echoes 0x01, so the library puts the
        // channel number into the CLA it sends.
        assertEquals(0x01, logical.transmit(new CommandAPDU(0x00, 0xCA, 0x00, 0x00, 256)).getData()[0]);
        logical.close();
        // Closing a channel a second time is an error.
        assertThrows(CardException.class, logical::close);

        // The stand-in card has channels 1 to 3: a fourth open is rejected.
        card.openLogicalChannel();
        // Channel 1 was freed by the close above, so these three opens take channels 1 to 3.
        card.openLogicalChannel();
        card.openLogicalChannel();
        assertThrows(CardException.class, card::openLogicalChannel);
    }

    @Test
    public void aCardRemovedAfterConnectIsReportedRemoved() throws Exception {
        initialize("Reader");
        service.insertCard("Reader", DUAL_ATR, ECHO_HEADER);
        CardTerminal reader = terminal("Reader");
        Card card = reader.connect("*");
        service.removeCard("Reader");

        // A card removed after connect makes transmit on the existing Card report
        // STATUS_REMOVED_CARD, and a new connect finds no card.
        assertEquals(CardException.STATUS_REMOVED_CARD,
                code(() -> card.getBasicChannel().transmit(new CommandAPDU(0x00, 0xB0, 0x00, 0x00, 1))));
        assertThrows(CardNotPresentException.class, () -> reader.connect("*"));
    }

    @Test
    public void holdsTheCardExclusivelyAndSendsControlCommands() throws Exception {
        initialize("Reader");
        service.insertCard("Reader", DUAL_ATR, ECHO_HEADER);
        Card card = terminal("Reader").connect("*");
        // other comes from a second terminal lookup and is a distinct Card from card.
        Card other = terminal("Reader").connect("*");

        card.beginExclusive();
        // While card holds the exclusive lock, other's beginExclusive reports a sharing violation.
        // After the hand-over, card's endExclusive reports STATUS_NOT_TRANSACTED because card no
        // longer holds the lock.
        assertEquals(CardException.STATUS_SHARING_VIOLATION, code(other::beginExclusive));
        card.endExclusive();
        other.beginExclusive();
        assertEquals(CardException.STATUS_NOT_TRANSACTED, code(card::endExclusive));
        other.endExclusive();

        // The control command sends the data through unchanged, and the service hands it back.
        assertArrayEquals(new byte[] {1, 2, 3}, card.transmitControlCommand(0x42000C00, new byte[] {1, 2, 3}));
    }
}
