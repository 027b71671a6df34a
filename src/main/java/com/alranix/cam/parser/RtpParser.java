/*
 * Splits a byte stream into packets of a 22-byte header plus payload, joining fragmented payloads
 * before dispatch. Unread bytes stay in buffer between calls, so a packet may span several socket
 * reads, and a change of header byte 14 is reported before that packet is dispatched.
 */
package com.alranix.cam.parser;

import android.util.Log;

import com.alranix.cam.util.ByteUtils;
import com.alranix.cam.util.Logger;

/**
 * 数据解析类
 * 
 * 
 */
public class RtpParser extends StreamParser {
	protected byte[] fragmentBuffer;
	protected int fragmentLength;

	public RtpParser(ParserListener l) {
		super(l);
	}

	private int lastSeq;
	/**
	 * Starts at -1 so the first packet with a positive sequence number always reports its type.
	 */
	private int lastPt = -1;

	@Override
	public void reset() {
		super.reset();
		this.lastSeq = 0;
		this.fragmentLength = 0;
		this.lastPt = -1;
	}

	@Override
	public void onData(byte[] b, int len) {
		if (buffer == null) {
			// Allocated once on first data and kept across reset.
			buffer = new byte[1843200];
			fragmentBuffer = new byte[1843200];
		}
		System.arraycopy(b, 0, buffer, bufferLength, len);
		bufferLength += len;

		// 包头22字节, 偏移20处为数据长度
		while (bufferLength >= 22) {
			int start = ByteUtils.findFrameHeader(buffer, position, bufferLength);
			if (start < 0) {
				position = 0;
				bufferLength = 0;
				Log.e(" test : ", "find head error " + "curPos=%d, mTotalLen=%d " + position + bufferLength);
				break;
			}

			if (start != position) {
				Log.e(" test : ", "error pos data lost error "
						+ "start=" + start + ",curPos=" + position + "mTotalLen= " + bufferLength);
				bufferLength -= start - position;
				position = start;
			}

			int dataLen = ByteUtils.readShortLE(buffer, start + 20);
			if ((dataLen < 0) || (dataLen > 8192)) {
				//向后移动一定距离,方便重新查找出好数据包
				position += 8;
				bufferLength -= 8;
				Log.e(" test : ", "find data len  error "
						+ "start=" + start + ",curPos=" + position + "mTotalLen= " + bufferLength);
				continue;
			}
			if (bufferLength < 22 + dataLen) {
				// An incomplete packet is moved to index 0 and parsing waits for more data.
				shiftLeft(buffer, position, bufferLength);
				position = 0;
				break;
			}

			byte[] data = copyRange(buffer, position + 22, dataLen);
			int seq = ByteUtils.readShortBE(buffer, start + 2);
			if (seq != this.lastSeq + 1) {
				Logger.log("OnData :", " seq num is:  " + (seq - this.lastSeq));
			}
			
			this.lastSeq = seq;

			if (lastPt != buffer[start + 14]) {
				// lastSeq already holds this packet's sequence, so sequence 0 never triggers the
				// notice.
				if (lastSeq > 0) {
					lastPt = buffer[start + 14];
					if (listener != null)
						listener.onPayloadTypeChange(lastPt);
				}
			}
			// 分片包: 0x80 为首片, 0x40 为末片, 其余为中间片
			if ((buffer[start + 14 - 2] & 0x1c) == 28) {
				// A first piece restarts the buffer, a middle one appends, a last one appends and
				// dispatches a joined copy; overflowing fragmentBuffer discards the partial frame.
				int fragmentType = buffer[start + 14 - 1] & 0xe0;
				if (fragmentType == 128) {
					System.arraycopy(data, 0, this.fragmentBuffer, 0, dataLen);
					this.fragmentLength = dataLen;
				} else if (fragmentType == 64) {
					if (this.fragmentLength + dataLen <= this.fragmentBuffer.length) {
						System.arraycopy(data, 0, this.fragmentBuffer, this.fragmentLength, dataLen);
						this.fragmentLength += dataLen;

						byte[] arr = new byte[this.fragmentLength];
						System.arraycopy(this.fragmentBuffer, 0, arr, 0, this.fragmentLength);
						// The type passed on is header byte 1, not byte 14.
						dispatchFrame(buffer[start + 1], this.lastSeq, arr, arr.length);
					} else {
						this.fragmentLength = 0;
					}
				} else {
					if (this.fragmentLength + dataLen <= this.fragmentBuffer.length) {
						System.arraycopy(data, 0, this.fragmentBuffer, this.fragmentLength, dataLen);
						this.fragmentLength += dataLen;
					} else {
						this.fragmentLength = 0;
					}
				}
			} else {
				dispatchFrame(buffer[start + 1], this.lastSeq, data, dataLen);
			}
			// Example: 100 buffered bytes with a 50-byte payload leave 28 bytes at position 72; at
			// 22 or fewer remaining they move to index 0 and the loop ends.
			bufferLength = bufferLength - dataLen - 22;
			position = position + dataLen + 22;

			if (bufferLength <= 22) {
				shiftLeft(buffer, position, bufferLength);
				position = 0;
				break;
			}
		}
	}
}
