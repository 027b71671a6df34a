/*
 * Checks fixed examples for three helpers: PacketUtils framing of commands, ByteUtils reading of
 * integers and search for frame headers, and TimeUtils formatting of seconds. Each expected packet
 * is written out byte by byte, so any change to the framing layout fails here.
 */
package com.alranix.cam.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void packetsCarryLengthsAndChecksum() {
        // 75 is 85 minus the sum of the bytes between the leading 126 and the trailing 13: 85 - (4
        // + 6 + 0).
        assertEquals(75, PacketUtils.checksum(new byte[] {126, 4, 6, 0, 13}));
        assertArrayEquals(new byte[] {2, 'a', 'b', 1, 'c'}, PacketUtils.encodeStrings("ab", "c"));
        // An empty string still gets its length byte, 0.
        assertArrayEquals(new byte[] {2, 'a', 'b', 0}, PacketUtils.encodeStrings("ab", ""));
        // lengths count UTF-8 bytes: an e with an acute accent is two
        assertArrayEquals(new byte[] {2, (byte) 0xC3, (byte) 0xA9, 1, 'c'},
            PacketUtils.encodeStrings("\u00e9", "c"));
        // 3856 is 0x0F10, sent high byte first; the length byte 5 counts the type byte 0 and the
        // four body bytes.
        byte[] login = PacketUtils.buildPacket((short) 3856, (byte) 0, new byte[] {1, 'u', 1, 'p'});
        assertArrayEquals(new byte[] {126, 0x0F, 0x10, 5, 0, 1, 'u', 1, 'p', (byte) (85 - (15 + 16 + 5 + 1 + 'u' + 1 + 'p')), 13},
            login);
        // 3857 is 0x0F11, high byte first; the checksum is again 85 minus the bytes between 126
        // and the checksum, here 15 + 17 + 4 + 1.
        assertArrayEquals(new byte[] {126, 0x0F, 0x11, 4, 1, 0, 0, 0, (byte) (85 - (15 + 17 + 4 + 1)), 13},
            PacketUtils.buildIntPacket((short) 3857, 0x101));
    }

    @Test
    public void bytesReadInBothOrdersAndHeadersFoundOnlyInRange() {
        // Little-endian, the bytes 34 12 read as 0x1234 and big-endian as 0x3412; all four read as
        // 0x80001234, with 0x80 last supplying the sign bit.
        byte[] b = {0x34, 0x12, 0, (byte) 0x80};
        assertEquals(0x1234, ByteUtils.readShortLE(b, 0));
        assertEquals(0x3412, ByteUtils.readShortBE(b, 0));
        assertEquals(0x80001234, ByteUtils.readIntLE(b, 0));
        byte[] buffer = new byte[40];
        buffer[3] = (byte) 0x90;
        buffer[4] = 0x60;
        buffer[11] = 1;
        buffer[20] = (byte) 0x90;
        buffer[21] = 0x64;
        // Only the 0x90 0x64 pair at 20 is reported; the 0x90 0x60 pair at 3 comes first but is
        // not returned. With 31 in place of 40 as the last argument nothing is found, and starting
        // at 21, past the header, finds nothing either.
        assertEquals(20, ByteUtils.findFrameHeader(buffer, 0, 40));
        assertEquals(-1, ByteUtils.findFrameHeader(buffer, 0, 31));
        assertEquals(-1, ByteUtils.findFrameHeader(buffer, 21, 19));
    }

    @Test
    public void durationsKeepHoursPastOneHundred() {
        // 3725 s is 1 h 2 min 5 s; 360000 s is 100 h, which keeps all three hour digits.
        assertEquals("01:02:05", TimeUtils.formatDuration(3725));
        assertEquals("100:00:00", TimeUtils.formatDuration(360000));
    }
}
