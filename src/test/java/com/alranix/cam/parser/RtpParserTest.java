/*
 * Robolectric tests of RtpParser. packet() builds a camera packet with a 22-byte header, and
 * feed() joins byte arrays and passes them in one onData call. The listener logs each completed
 * frame as type:payload and each resolution change, so a test compares that log with the expected
 * events. Split reads, fragments and leading garbage must all still yield the same whole frames.
 */
package com.alranix.cam.parser;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RtpParserTest {
    final List<String> events = new ArrayList<>();
    final RtpParser parser = new RtpParser(new ParserListener() {
        public void onFrame(int payloadType, int seq, byte[] payload, int length) {
            events.add(payloadType + ":" + new String(payload, 0, length));
        }

        public void onPayloadTypeChange(int resolution) {
            events.add("resolution " + resolution);
        }
    });
    int seq;

    /** A camera packet: the 22-byte header, then the payload; fragment 0x80 first, 0x40 last, 0 middle. */
    byte[] packet(int type, int resolution, Integer fragment, String payload) {
        byte[] p = new byte[22 + payload.length()];
        p[0] = (byte) 0x90;
        p[1] = (byte) type;
        // Only the low byte of the sequence number is set, and it rises by one for each packet
        // built.
        p[3] = (byte) ++seq;
        if (fragment != null) {
            p[12] = 0x1c;
            p[13] = (byte) (int) fragment;
        }
        p[14] = (byte) resolution;
        // The payload length is held in byte 20 alone, so payloads must stay under 256 bytes.
        p[20] = (byte) payload.length();
        System.arraycopy(payload.getBytes(), 0, p, 22, payload.length());
        return p;
    }

    void feed(byte[]... parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            all.write(part, 0, part.length);
        }
        byte[] data = all.toByteArray();
        parser.onData(data, data.length);
    }

    static byte[] part(byte[] b, int from, int to) {
        byte[] r = new byte[to - from];
        System.arraycopy(b, from, r, 0, r.length);
        return r;
    }

    @Test
    public void packetsSplitOverReadsAndFragmentsAreJoined() {
        byte[] video = packet(0x60, 2, null, "unit one");
        // The first read ends inside the header, so the frame must wait for the rest.
        feed(part(video, 0, 10));
        feed(part(video, 10, video.length), packet(0x00, 2, 0x80, "ab"), packet(0x00, 2, 0, "cd"));
        // Fragments 0x80, 0 and 0x40 join into one type-0 frame. A resolution event fires only
        // when the resolution changes, here from 2 to 3.
        feed(packet(0x00, 2, 0x40, "ef"), packet(0x64, 3, null, "command"));
        assertArrayEquals(new String[] {"resolution 2", "96:unit one", "0:abcdef", "resolution 3", "100:command"},
            events.toArray());
    }

    @Test
    public void garbageAndABadLengthBeforeAHeaderAreSkipped() {
        byte[] bad = packet(0x60, 2, null, "");
        // Setting byte 21 gives a length that the parser must skip over, like the five stray bytes
        // in front of it.
        bad[21] = 0x30;
        byte[] first = packet(0x60, 2, null, "first");
        byte[] second = packet(0x60, 2, null, "second");
        feed(new byte[] {1, 2, 3, 4, 5}, bad, part(first, 0, 20));
        feed(part(first, 20, first.length), part(second, 0, 12));
        feed(part(second, 12, second.length));
        assertArrayEquals(new String[] {"resolution 2", "96:first", "96:second"}, events.toArray());
    }
}
