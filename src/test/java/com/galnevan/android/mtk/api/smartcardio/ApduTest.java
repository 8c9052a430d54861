/*
 * Checks CommandAPDU encoding and parsing for all four cases in short and extended form, including
 * building from byte slices and ByteBuffers, equality, and toString. Malformed inputs must raise
 * IllegalArgumentException. It also checks that ResponseAPDU splits the data bytes from the two
 * status bytes.
 */
package com.galnevan.android.mtk.api.smartcardio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.nio.ByteBuffer;

/** Job C7: command APDU cases 1 to 4, short and extended, and response APDUs. */
public class ApduTest {

    /**
     * Keeps only the low byte of each int, so values like 0xA4 can be written without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void shortCasesFromFieldsAndBytes() {
        // Case 1 is the four header bytes alone: no data, Ne 0, and getData returns null.
        CommandAPDU case1 = new CommandAPDU(0x00, 0xA4, 0x04, 0x0C);
        assertArrayEquals(bytes(0x00, 0xA4, 0x04, 0x0C), case1.getBytes());
        assertEquals(0, case1.getNc());
        assertEquals(0, case1.getNe());
        assertNull(case1.getData());

        // An Ne of 256 is encoded as the single Le byte 0x00.
        CommandAPDU case2 = new CommandAPDU(0x00, 0xB0, 0x00, 0x00, 256);
        assertArrayEquals(bytes(0x00, 0xB0, 0x00, 0x00, 0x00), case2.getBytes());
        assertEquals(256, case2.getNe());
        // Le 0x10 parses back to Ne 16.
        assertEquals(16, new CommandAPDU(bytes(0x00, 0xB0, 0x00, 0x00, 0x10)).getNe());

        // Case 3 puts Lc 0x03 before the three data bytes and has no Le.
        CommandAPDU case3 = new CommandAPDU(0x00, 0xA4, 0x04, 0x00, bytes(0xA0, 0x00, 0x01));
        assertArrayEquals(bytes(0x00, 0xA4, 0x04, 0x00, 0x03, 0xA0, 0x00, 0x01), case3.getBytes());
        assertEquals(3, case3.getNc());
        assertEquals(0, case3.getNe());

        // Offset 1 and length 2 take 01 02 out of FF 01 02 03. This gives Lc 02, the two data
        // bytes, and Le 0x10 for Ne 16.
        CommandAPDU case4 = new CommandAPDU(0x80, 0xCA, 0x9F, 0x7F, bytes(0xFF, 0x01, 0x02, 0x03), 1, 2, 16);
        assertArrayEquals(bytes(0x80, 0xCA, 0x9F, 0x7F, 0x02, 0x01, 0x02, 0x10), case4.getBytes());
        assertEquals(0x80, case4.getCLA());
        assertEquals(0xCA, case4.getINS());
        assertEquals(0x9F, case4.getP1());
        assertEquals(0x7F, case4.getP2());
        assertArrayEquals(bytes(0x01, 0x02), case4.getData());
        assertEquals(16, case4.getNe());
        // In a short case 4, a trailing Le of 0x00 means Ne 256.
        assertEquals(256, new CommandAPDU(bytes(0x00, 0x88, 0x00, 0x00, 0x01, 0x55, 0x00)).getNe());
    }

    @Test
    public void extendedCasesFromBytes() {
        // A zero byte after the header starts an extended Le: 01 00 gives 256, and 00 00 gives
        // 65536.
        assertEquals(256, new CommandAPDU(bytes(0x00, 0xB0, 0x00, 0x00, 0x00, 0x01, 0x00)).getNe());
        assertEquals(65536, new CommandAPDU(bytes(0x00, 0xB0, 0x00, 0x00, 0x00, 0x00, 0x00)).getNe());

        // Bytes 4 to 6 are 00 01 02, an extended Lc of 0x0102 (258). The data starts at index 7,
        // and the array ends right after it, so there is no Le and Ne is 0.
        byte[] case3 = new byte[7 + 258];
        case3[1] = (byte) 0xD6;
        case3[5] = 0x01;
        case3[6] = 0x02;
        case3[7] = 0x42;
        CommandAPDU extended3 = new CommandAPDU(case3);
        assertEquals(258, extended3.getNc());
        assertEquals(0, extended3.getNe());
        assertEquals(0x42, extended3.getData()[0]);

        // Lc is 00 01 2C, which is 300. The 300 data bytes are followed by a two-byte Le of 00 00,
        // meaning 65536; setting its last byte to 0x20 gives Le 0x0020, which is 32.
        byte[] case4 = new byte[9 + 300];
        case4[5] = 0x01;
        case4[6] = 0x2C;
        CommandAPDU extended4 = new CommandAPDU(case4);
        assertEquals(300, extended4.getNc());
        assertEquals(65536, extended4.getNe());
        case4[case4.length - 1] = 0x20;
        assertEquals(32, new CommandAPDU(case4).getNe());
    }

    @Test
    public void slicesAndBuffersParseTheSameBytes() {
        // The EE bytes on either side lie outside the slice, which covers offset 1 for 7 bytes.
        byte[] framed = bytes(0xEE, 0x00, 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00, 0xEE);
        CommandAPDU fromSlice = new CommandAPDU(framed, 1, 7);
        assertEquals(new CommandAPDU(0x00, 0xA4, 0x04, 0x00, bytes(0x3F, 0x00)), fromSlice);

        ByteBuffer buffer = ByteBuffer.wrap(framed, 1, 7);
        CommandAPDU fromBuffer = new CommandAPDU(buffer);
        assertEquals(fromSlice, fromBuffer);
        assertEquals(fromSlice.hashCode(), fromBuffer.hashCode());
        // Each byte is printed as two hex digits followed by a space, including after the last
        // byte.
        assertEquals("00 A4 04 00 02 3F 00 ", fromBuffer.toString());
    }

    @Test
    public void malformedCommandsAreRejected() {
        // Three bytes cannot hold the four-byte header.
        assertThrows(IllegalArgumentException.class, () -> new CommandAPDU(bytes(0x00, 0xA4, 0x04)));
        // Lc 3 with only two data bytes, and with one byte too many for case 4.
        assertThrows(IllegalArgumentException.class, () -> new CommandAPDU(bytes(0x00, 0xA4, 0x04, 0x00, 0x03, 0x01, 0x02)));
        assertThrows(IllegalArgumentException.class,
                () -> new CommandAPDU(bytes(0x00, 0xA4, 0x04, 0x00, 0x03, 0x01, 0x02, 0x03, 0x00, 0x00)));
        // Six bytes with a zero in byte 4 fit no case: too long for short case 2, Lc 0 for short
        // case 3, and too short for the extended form.
        assertThrows(IllegalArgumentException.class, () -> new CommandAPDU(bytes(0x00, 0xA4, 0x04, 0x00, 0x00, 0x01)));
        // Extended Lc of zero, and an extended length that does not add up.
        assertThrows(IllegalArgumentException.class, () -> new CommandAPDU(bytes(0x00, 0xA4, 0x04, 0x00, 0x00, 0x00, 0x00, 0x01)));
        assertThrows(IllegalArgumentException.class, () -> new CommandAPDU(bytes(0x00, 0xA4, 0x04, 0x00, 0x00, 0x00, 0x02, 0x01)));
        // A null data array cannot supply the requested two bytes.
        assertThrows(IllegalArgumentException.class, () -> new CommandAPDU(0x00, 0xA4, 0x04, 0x00, null, 0, 2, 0));
    }

    @Test
    public void responseSplitsDataAndStatusWords() {
        // The last two bytes are SW1 and SW2, and Nr counts only the bytes before them.
        ResponseAPDU response = new ResponseAPDU(bytes(0x01, 0x02, 0x90, 0x00));
        assertEquals(2, response.getNr());
        assertArrayEquals(bytes(0x01, 0x02), response.getData());
        assertEquals(0x90, response.getSW1());
        assertEquals(0x00, response.getSW2());
        assertEquals(0x9000, response.getSW());

        ResponseAPDU statusOnly = new ResponseAPDU(bytes(0x6A, 0x82));
        // A status-only response gives an empty data array, not null.
        assertEquals(0, statusOnly.getData().length);
        assertEquals(0x6A82, statusOnly.getSW());
        assertEquals(new ResponseAPDU(bytes(0x6A, 0x82)), statusOnly);

        // A single byte cannot hold both status bytes.
        assertThrows(IllegalArgumentException.class, () -> new ResponseAPDU(bytes(0x90)));
    }
}
