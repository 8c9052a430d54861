/*
 * Checks answer-to-reset parsing in two classes. ATR, from the library's smartcardio API, keeps
 * the raw bytes and splits out the historical bytes. It prints the bytes as hex, compares by
 * content, and rejects malformed input with IllegalArgumentException. CardATR reads interface
 * bytes group by group and the coding convention from the first byte. It converts the F and D
 * indices and reports the default and available protocols. Three fixed ATRs built by bytes() are
 * the shared samples.
 */
package com.galnevan.android.mtk.smartcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.galnevan.android.mtk.api.smartcardio.ATR;

import org.junit.Test;

import java.nio.ByteBuffer;

/** Job C8: answer-to-reset parsing, its checks, and the protocols it offers. */
public class CardATRTest {

    /**
     * Takes ints so that literals above 0x7F need no cast; each value keeps only its low 8 bits,
     * so 0x81 becomes (byte) -127.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** T=0 only: no interface bytes, two historical bytes, no TCK. */
    private static final byte[] T0_ATR = bytes(0x3B, 0x02, 0x14, 0x50);
    /** TD1 names T=0, TD2 names T=1, one historical byte, then the TCK. */
    private static final byte[] T0_T1_ATR = bytes(0x3B, 0x81, 0x80, 0x01, 0x52, 0x52);
    /** TA1 0x11, TD1 names T=1, TA2 0x81 sets the specific mode T=1, then the TCK. */
    private static final byte[] SPECIFIC_T1_ATR = bytes(0x3B, 0x90, 0x11, 0x11, 0x81, 0x11);

    @Test
    public void atrGivesItsBytesAndHistoricalBytes() {
        ATR atr = new ATR(T0_T1_ATR);
        assertArrayEquals(T0_T1_ATR, atr.getBytes());
        assertArrayEquals(bytes(0x52), atr.getHistoricalBytes());
        // Each byte prints as two upper-case hex digits followed by a space, the last byte
        // included.
        assertEquals("3B 81 80 01 52 52 ", atr.toString());
        // clone gives a distinct array, so equality and hashCode must go by the contents.
        assertEquals(new ATR(T0_T1_ATR.clone()), atr);
        assertEquals(new ATR(T0_T1_ATR.clone()).hashCode(), atr.hashCode());
        assertNotEquals(new ATR(T0_ATR), atr);
        // T0 0x02 has high nibble 0, so no interface bytes follow, and low nibble 2, so both
        // remaining bytes are historical.
        assertArrayEquals(bytes(0x14, 0x50), new ATR(T0_ATR).getHistoricalBytes());
    }

    @Test
    public void interfaceBytesAreReadGroupByGroup() {
        CardATR atr = new CardATR(ByteBuffer.wrap(SPECIFIC_T1_ATR));
        assertTrue(atr.isDirectConvention());
        byte[] value = new byte[1];
        // TXi writes the byte into value[0] and returns 2 when the byte is present, or 1 when its
        // default is used instead.
        assertEquals(2, atr.TXi(CardATR.SCATR_TA, (byte) 1, value));
        assertEquals(0x11, value[0]);
        assertEquals(2, atr.TXi(CardATR.SCATR_TD, (byte) 1, value));
        assertEquals(0x11, value[0]);
        assertEquals(2, atr.TXi(CardATR.SCATR_TA, (byte) 2, value));
        // TA2 is compared as the signed byte -127.
        assertEquals((byte) 0x81, value[0]);
        // TC1 is absent: its default, 0, is used.
        assertEquals(1, atr.TXi(CardATR.SCATR_TC, (byte) 1, value));
        assertEquals(0, value[0]);
        // T0 0x90 has low nibble 0, so there are no historical bytes; the final 0x11 is the TCK.
        assertEquals(0, atr.getHistoricalBytes().length);
        // FDindex2F takes the whole TA1 byte: high nibble 1 gives F = 372 and low nibble 1 gives D
        // = 1.
        assertEquals(372, atr.FDindex2F((byte) 0x11));
        assertEquals(1, atr.FDindex2D((byte) 0x11));

        // A first byte of 0x3F marks inverse convention; the samples start with 0x3B, which is
        // direct.
        assertFalse(new CardATR(bytes(0x3F, 0x00)).isDirectConvention());
    }

    @Test
    public void defaultAndAvailableProtocols() {
        CardATR t0 = new CardATR(T0_ATR);
        // getAvailProtocols sets bit n for T=n: 0x01 is T=0 only, 0x03 is T=0 and T=1, and 0x02 is
        // T=1 only.
        assertEquals(0, t0.getDefProtocol());
        assertEquals(0x01, t0.getAvailProtocols());

        CardATR both = new CardATR(T0_T1_ATR);
        // TD1 0x80 names T=0 first, so the default is 0 even though TD2 offers T=1.
        assertEquals(0, both.getDefProtocol());
        assertEquals(0x03, both.getAvailProtocols());

        CardATR specific = new CardATR(SPECIFIC_T1_ATR);
        // The specific mode set in TA2 makes T=1 the default and the only protocol available.
        assertEquals(1, specific.getDefProtocol());
        assertEquals(0x02, specific.getAvailProtocols());
    }

    @Test
    public void malformedAtrsAreRejected() {
        // The cases are: no T0 byte, a 34-byte ATR that is over the length limit, and a first byte
        // that is neither 0x3B nor 0x3F.
        assertThrows(IllegalArgumentException.class, () -> new ATR(bytes(0x3B)));
        assertThrows(IllegalArgumentException.class, () -> new ATR(new byte[34]));
        assertThrows(IllegalArgumentException.class, () -> new ATR(bytes(0x3C, 0x00)));
        // Interface bytes, historical bytes or TCK announced but missing.
        assertThrows(IllegalArgumentException.class, () -> new ATR(bytes(0x3B, 0x10)));
        assertThrows(IllegalArgumentException.class, () -> new ATR(bytes(0x3B, 0x02, 0x14)));
        assertThrows(IllegalArgumentException.class, () -> new ATR(bytes(0x3B, 0x81, 0x80, 0x01, 0x52)));
        // A wrong TCK, and bytes beyond what T0 accounts for.
        assertThrows(IllegalArgumentException.class, () -> new ATR(bytes(0x3B, 0x81, 0x80, 0x01, 0x52, 0x53)));
        // T0 0x00 announces nothing, so the trailing 0x00 is surplus.
        assertThrows(IllegalArgumentException.class, () -> new ATR(bytes(0x3B, 0x00, 0x00)));
    }
}
