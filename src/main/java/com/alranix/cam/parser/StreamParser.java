/*
 * Holds the buffer and read window that subclasses fill in onData, and hands complete frames to
 * one ParserListener.
 */
package com.alranix.cam.parser;

/**
 * 数据解析基类
 * 
 * 
 */
public abstract class StreamParser {
	protected byte[] buffer;
	/**
	 * position is where unread data begins in buffer; bufferLength counts the unread bytes after
	 * it.
	 */
	protected int position;
	protected int bufferLength;

	protected ParserListener listener;

	public StreamParser(ParserListener l) {
		this.listener = l;
	}

	// left shift byte array
	protected static void shiftLeft(byte[] array, int start, int length) {
		System.arraycopy(array, start, array, 0, length);
	}

	protected static byte[] copyRange(byte[] array, int start, int length) {
		byte[] arr = new byte[length];
		System.arraycopy(array, start, arr, 0, length);
		return arr;
	}

	public abstract void onData(byte[] buffer, int length);

	/**
	 * Only the read window is cleared; buffer keeps its array.
	 */
	public void reset() {
		this.position = 0;
		this.bufferLength = 0;
	}

	protected void dispatchFrame(int payloadType, int seq, byte[] payload, int length) {
		if (listener != null)
			listener.onFrame(payloadType, seq, payload, length);
	}

}
