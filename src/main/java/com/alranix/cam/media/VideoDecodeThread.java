/*
 * Rebuilds H.264 units from incoming chunks, queues them and decodes them to YUV on its own
 * thread. feed() passes each finished unit to enqueueFrame(), which waits for a first non-slice
 * unit and sheds backlog. run() primes the decoder with the stored SPS and PPS for the height. It
 * then decodes queued units and notifies the listener after each success.
 */
package com.alranix.cam.media;

import android.util.Log;

import com.alranix.cam.util.StreamConstants;
import com.alranix.ffmpeg.libs.H264ToYuv;

import java.util.concurrent.TimeUnit;

public class VideoDecodeThread extends StreamThread {

	private boolean dropping = false;

	private boolean keyFrameSeen = false;

	private boolean waitingKeyFrame = false;

	byte[] pendingUnit;

	private DecodeListener frameListener;

	public VideoDecodeThread(int width, int height) {
		super(width, height);
		// set before start, so that a stopRunning() made while the decoder is primed holds
		this.running = true;
	}

	private void enqueueFrame(byte[] buffer) {
		// 0x41: NAL header of a non-IDR slice
		if (!keyFrameSeen) {
			if (buffer[4] == 0x41) {
				return;
			}
			keyFrameSeen = true;
		}
		// Past 30 queued units the backlog is cleared. Later 0x41 slices are then discarded until
		// a unit of another type arrives, and that unit is queued.
		if (frameQueue.size() > 30) {
			this.dropping = true;
			frameQueue.clear();
		}
		if (dropping) {
			if (buffer[4] != 0x41) {
				dropping = false;
				frameQueue.offer(buffer);
			}
		} else {
			frameQueue.offer(buffer);
		}
	}

	public void setFrameListener(DecodeListener listener) {
		this.frameListener = listener;
	}

	public void feed(byte[] buf) {
		// A chunk that begins with 00 00 00 01 closes the pending unit and starts a new one. Any
		// other chunk is appended to the pending unit, or dropped if none exists yet. The last
		// unit waits until the next start code arrives.
		if (buf[0] == 0 && buf[1] == 0 && buf[2] == 0 && buf[3] == 1) {
			if (pendingUnit != null) {
				enqueueFrame(pendingUnit);
			}
			pendingUnit = buf;
		} else {
			if (this.pendingUnit != null) {
				byte[] buffer = new byte[pendingUnit.length + buf.length];
				System.arraycopy(pendingUnit, 0, buffer, 0,
						pendingUnit.length);
				System.arraycopy(buf, 0, buffer, pendingUnit.length,
						buf.length);
				pendingUnit = buffer;
			}
		}
	}

	@Override
	public void run() {
		Log.e("VideoPlayerThread : ", " start: ");
		H264ToYuv.startDecode(width, height);
		byte[] p = null;
		if (height == 720) {
			p = StreamConstants.sps720;
		} else {
			p = StreamConstants.sps480;
		}
		H264ToYuv.decodeToYuv(p, p.length);
		if (height == 720) {
			p = StreamConstants.pps720;
		} else {
			p = StreamConstants.pps480;
		}
		H264ToYuv.decodeToYuv(p, p.length);
		byte[] buffer = null;
		while (this.running) {
			try {
				buffer = (byte[]) frameQueue.poll(30,
						TimeUnit.MILLISECONDS);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			if (buffer != null) {
				if (waitingKeyFrame) {
					if (buffer[4] == 0x41) {
						continue;
					}
					waitingKeyFrame = false;
				}
				// A failed decode of a non-slice unit sets waitingKeyFrame. Following 0x41 slices
				// are then skipped until a unit of another type arrives.
				if (H264ToYuv.decodeToYuv(buffer, buffer.length) < 0) {
					if (buffer[4] != 0x41) {
						this.waitingKeyFrame = true;
					}
				} else {
					if (this.running && this.frameListener != null) {
						frameListener.onFrameDecoded();
					}
				}
			}
		}
		Log.e("VideoPlayerThread : ", " end: ");
		H264ToYuv.stopDecode();
	}
}
