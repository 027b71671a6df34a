/*
 * Builds command packets framed as 126, a two-byte big-endian command, a length byte, the body, a
 * checksum byte and 13. The builders fill in the frame and call appendChecksum() last, because the
 * checksum covers the bytes already written.
 */
package com.alranix.cam.util;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.TimeZone;

public final class PacketUtils {

	public static byte checksum(byte[] packet) {
		int sum = 0;
		// Sums the bytes from the command to the end of the body, skipping the start byte and the
		// two trailing slots. Bytes are signed, so 0xFF adds -1. A sum of 5 gives 85 - 5 = 80.
		for (int i = 1; i < packet.length - 2; i++) {
			sum += packet[i];
		}
		return (byte) (85 - sum);
	}

	private static void writeHeader(byte[] packet, int command) {
		packet[0] = 126;
		packet[1] = (byte) ((command >> 8) & 0xff);
		packet[2] = (byte) (command & 0xff);
	}

	private static void appendChecksum(byte[] packet) {
		packet[packet.length - 2] = checksum(packet);
		packet[packet.length - 1] = 13;
	}

	public static byte[] currentTimeBytes() {
		// Local time in whole seconds since the epoch, stored big-endian in four bytes.
		// getRawOffset() leaves out daylight saving.
		long currtime = (System.currentTimeMillis() + TimeZone.getDefault()
				.getRawOffset()) / 1000;
		byte[] buffer = new byte[4];
		buffer[0] = (byte) (0xFF & (currtime >> 24));
		buffer[1] = (byte) (0xFF & (currtime >> 16));
		buffer[2] = (byte) (0xFF & (currtime >> 8));
		buffer[3] = (byte) (0xFF & (currtime));
		return buffer;
	}

	public static byte[] encodeStrings(String header, String content) {
		byte[] body;
		// lengths count the UTF-8 bytes, which are more than the characters past ASCII
		byte[] headerBytes = header.getBytes(Charset.forName("UTF-8"));
		if (TextUtils.isEmpty(content)) {
			body = new byte[headerBytes.length + 2];
			// Each string is preceded by a one-byte length. With empty content, the header "ab"
			// gives the body 2, 'a', 'b', 0.
			body[0] = (byte) headerBytes.length;
			System.arraycopy(headerBytes, 0, body, 1, headerBytes.length);
			body[body.length - 1] = 0x00;
		} else {
			byte[] contentBytes = content.getBytes(Charset.forName("UTF-8"));
			body = new byte[(headerBytes.length + contentBytes.length) + 2];
			body[0] = (byte) headerBytes.length;
			System.arraycopy(headerBytes, 0, body, 1, headerBytes.length);
			body[1 + headerBytes.length] = (byte) contentBytes.length;
			System.arraycopy(contentBytes, 0, body,
					1 + headerBytes.length + 1, contentBytes.length);
		}
		return body;
	}

	public static byte[] buildPacket(short cmd, byte type, byte[] params) {
		int dataLen = params.length;
		// start cmd len type params checksum end
		byte[] packet = new byte[1 + 2 + 1 + 1 + dataLen + 2];
		writeHeader(packet, cmd);
		// The length counts the type byte plus the params, so three params give 4.
		packet[3] = (byte) (0x01 + dataLen);
		packet[4] = type;
		System.arraycopy(params, 0, packet, 5, dataLen);
		appendChecksum(packet);
		return packet;
	}

	public static byte[] buildIntPacket(short cmd, int param) {
		// start cmd len payload checksum end
		byte[] packet = new byte[1 + 2 + 1 + 4 + 2];
		writeHeader(packet, cmd);
		// Only the low byte of param is stored, at index 4. Indexes 5 to 7 stay zero.
		packet[3] = 0x04;
		packet[4] = (byte) param;
		appendChecksum(packet);
		return packet;
	}
}
