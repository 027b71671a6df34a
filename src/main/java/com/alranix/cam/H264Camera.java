/*
 * Plays one camera's stream: TcpClient bytes go to the RtpParser, whose frames return through
 * onFrame and are routed by payload type to the decoder, recorder, audio player or handleCommand.
 * Command packets carry reports that update state, status and audioStatus, start or stop decoder
 * and player threads, and are forwarded with postMessage. The start and stop methods send request
 * packets gated on those reported values, and onFrameDecoded renders to the GL2YUVView and writes
 * pending images.
 */
package com.alranix.cam;

import android.view.SurfaceView;

import com.alranix.cam.media.AudioPlayerThread;
import com.alranix.cam.media.DecodeListener;
import com.alranix.cam.media.RecorderThread;
import com.alranix.cam.media.VideoDecodeThread;
import com.alranix.cam.parser.ParserListener;
import com.alranix.cam.parser.RtpParser;
import com.alranix.cam.socket.SocketCallback;
import com.alranix.cam.socket.TcpClient;
import com.alranix.cam.util.ByteUtils;
import com.alranix.cam.util.FileUtils;
import com.alranix.cam.util.PacketUtils;
import com.alranix.cam.util.StoragePaths;
import com.alranix.cam.util.StreamConstants;
import com.alranix.cam.view.GL2YUVView;
import com.alranix.ffmpeg.libs.H264ToYuv;

/**
 * H264 protocol camera implement
 * <ul>
 * <li>support video & audio stream</li>
 * <li>support talk</li>
 * <li>support record</li>
 * <li>support snapshot</li>
 * </ul>
 * 
 * 
 */
public class H264Camera extends BaseCamera implements ParserListener, SocketCallback, DecodeListener {

	private GL2YUVView glView;
	private VideoDecodeThread decoder;
	private RecorderThread recorder;
	private AudioPlayerThread player;

	private int width;
	private int height;

	public H264Camera(String baseName, String name, String host, int port,
			String user, String pass) {
		super(baseName, name, host, port, user, pass);
		this.streamParser = new RtpParser(this);
	}

	@Override
	public void onData(byte[] data, int length) {
		streamParser.onData(data, length);
	}

	@Override
	public void onFrame(int payloadType, int seq, byte[] data, int length) {
		switch (payloadType) {
		case 96: // 视频
			if (decoder != null)
				decoder.feed(data);
			if (recorder != null) {
				recorder.addFrame(data);
			}
			break;
		case 0: // 音频
			if (player != null) {
				player.enqueue(data);
			}
			break;
		case 100: // 命令
			handleCommand(data);
			break;
		}
	}

	@Override
	public void setSurfaceView(SurfaceView sv) {
		if (!(sv instanceof GL2YUVView)) {
			throw new IllegalArgumentException(
					"please use GL2YUVView class object");
		}
		if (glView != null) {
			synchronized (glView) {
				glView = (GL2YUVView) sv;
			}
		} else {
			glView = (GL2YUVView) sv;
		}
		glView.onResume();
	}

	int lastPt = -1;

	@Override
	public void onPayloadTypeChange(int pt) {
		// pt selects row pt-1 of RESOLUTION, so pt 1 uses the first width and height; values
		// outside the table, or rows with fewer than two entries, leave the current decoder
		// running.
		if (pt < 1 || pt > StreamConstants.RESOLUTION.length
				|| StreamConstants.RESOLUTION[pt - 1].length < 2) {
			return;
		}
		width = StreamConstants.RESOLUTION[pt - 1][0];
		height = StreamConstants.RESOLUTION[pt - 1][1];
		if (decoder != null)
			decoder.stopRunning();
		if (glView != null) {
			glView.setVideoSize(width, height);
		}
		decoder = new VideoDecodeThread(width, height);
		decoder.setFrameListener(this);
		decoder.start();
	}

	@Override
	public void release() {
		if (glView != null) {
			glView.onPause();
			synchronized (glView) {
				glView = null;
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		if (this.recordStatus != 0) {
			stopRecord();
			recordStatus = 0;
		}

		if (status != 0) {
			status = 0;
		}

		if (audioStatus != 0) {
			audioStatus = 0;

		}
		if (streamer != null) {
			streamer.disconnect();
			streamer = null;
		}
		if (recorder != null) {
			recorder.stopRecording();
			recorder = null;
		}

		if (decoder != null) {
			decoder.stopRunning();
			decoder = null;
		}
		height = 0;
		width = 0;

		if (player != null) {
			player.stopPlayback();
			player = null;
		}
		lastSignal = 0;
		streamParser.reset();
	}

	@Override
	public void onError(int err) {
	}

	private void onStateChanged(int state, int error) {
		this.state = state;
		postMessage(-28912, state, error, null);
	}

	/**
	 * Status 2 with a known size starts a decoder and status 0 stops it; other values only update
	 * the field before the report is posted.
	 */
	private void onStatusChanged(int status, int error) {
		this.status = status;
		// one started by onPayloadTypeChange is kept, so no decoder is left running unstopped
		if ((status == 2) && (height > 0) && decoder == null) {
			decoder = new VideoDecodeThread(width, height);
			decoder.setFrameListener(this);
			decoder.start();
		} else if (status == 0 && decoder != null) {
			decoder.stopRunning();
			decoder = null;
		}
		postMessage(-28911, status, error, null);
	}

	private void onAudioStatusChanged(int status, int error) {
		this.audioStatus = status;
		// Status 2 always replaces any running player with a freshly initialised one; status 0
		// stops and drops it.
		if (status == 2) {
			if (player != null) {
				player.stopPlayback();
			}
			player = new AudioPlayerThread();
			player.initTrack();
			player.start();
		} else if (status == 0 && player != null) {
			player.stopPlayback();
			player = null;
		}
		postMessage(3858, status, error, null);
	}

	private void onVideoStatusChanged(int status, int error) {
		this.videoStatus = status;
		postMessage(-28908, status, error, null);
	}

	private void handleCommand(byte[] msg) {
		// The command word is read big-endian at offset 1; the short cast makes codes with the
		// high bit set negative, which is why most cases are negative.
		short cmdFlag = (short) ByteUtils.readShortBE(msg, 1);

		// 按命令字分发设备上报的消息
		switch (cmdFlag) {
		case -28912:
			// Reports are taken only from exactly 10-byte packets, with byte 5 as the new value
			// and byte 6 as the error.
			if (msg.length == 10) {
				onStateChanged(msg[5], msg[6]);
			}
			break;
		case -28911:
			if (msg.length == 10) {
				onStatusChanged(msg[5], msg[6]);
			}
			break;
		case -28908:
			if (msg.length == 10) {
				onVideoStatusChanged(msg[5], msg[6]);
			}
			break;
		case -28910:
			if (msg.length == 10) {
				onAudioStatusChanged(msg[5], msg[6]);
			}
			break;
		case -28903:
			// Posted only in state 4, and only when byte 5 differs from the previous value, so
			// repeats post nothing.
			if (this.state == 4) {
				if ((this.lastSignal != msg[5])) {
					this.lastSignal = msg[5];
					postMessage(cmdFlag, msg[5], msg[6], null);
				}
			}
			break;
		case 3863:
			break;
		default:
			if (msg.length == 10) {
				postMessage(cmdFlag, msg[5], msg[6], null);
			}
			break;
		}
	}

	/**
	 * Returns 0 after starting the TcpClient on a new thread, -7 when state is not 0 or -1, and
	 * -30 with nothing done whenever override is true.
	 */
	public int startPlayback(boolean override) {
		int ret = -30;

		if (!override) {
			if ((state == 0) || (state == -1)) {
				state = 2;

				streamer = new TcpClient(host, port);
				streamer.setListener(this);
				streamer.setIdleTimeout(frameRate);
				new Thread(streamer).start();

				ret = 0;
			} else {
				ret = -7;
			}
		}
		return ret;
	}

	private int frameRate = 10;

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
		if (streamer != null) {
			streamer.setIdleTimeout(frameRate);
		}
	}

	@Override
	public void onConnected() {
		sendData(PacketUtils.buildPacket((short) 3856, (byte) 0,
				PacketUtils.encodeStrings(user, pass)));
	}

	@Override
	public void onClosed() {
		state = 0;
		postMessage(-28912, state, 0, null);
		reset();
	}

	@Override
	public void onIdle() {
		sendData(PacketUtils.buildPacket((short) 3863, (byte) 0,
				PacketUtils.currentTimeBytes()));
	}

	@Override
	public void stopStream() {
		// The stop request is sent and state set to 0 without waiting for the device.
		if (streamer != null) {
			streamer.send(PacketUtils.buildIntPacket((short) 3856, 1));
			state = 0;
		}
	}

	@Override
	public int startVideo() {
		// Needs state 4 and status 0; status becomes 1 until a device report moves it, and the
		// sent request returns 0.
		if ((state == 4)
				&& status == 0) {
			status = 1;
			return sendData(PacketUtils.buildIntPacket((short) 3857, 0));
		}
		return -7;
	}

	@Override
	public void stopVideo() {
		// status is left unchanged here; the device's report through handleCommand updates it.
		if ((state == 4)
				&& status != 0) {
			sendData(PacketUtils.buildIntPacket((short) 3857, 1));
		}
	}

	@Override
	public int startRecord() {
		int ret = 0;
		// Needs status 2; the thumbnail path is kept so onFrameDecoded writes the next decoded
		// frame there.
		if ((status == 2) && recordStatus == 0) {
			recordStatus = 2;
			recorder = new RecorderThread(baseName, 0, width, height);
			recorder.start();
			picPath = recorder.getThumbnailPath();
		} else {
			ret = -7;
		}
		return ret;
	}

	private String picPath = null;

	@Override
	public void stopRecord() {
		if (recordStatus != 0) {
			recordStatus = 0;
			recorder.stopRecording();
			recorder = null;
		}
	}

	@Override
	public void onFrameDecoded() {
		// Copied to a local so release setting glView to null cannot land between the check and
		// the call.
		GL2YUVView view = glView;
		if (view != null)
			view.requestRender();
		// Both pending images are written once and then cleared, so each request saves a single
		// frame.
		if (snapShot) {
			snapShot = false;
			H264ToYuv.saveToPic(FileUtils.buildFilePath(baseName,
					StoragePaths.imageDir, ".png"));

		}

		if (picPath != null) {
			H264ToYuv.saveToPic(picPath);
			picPath = null;
		}

	}

}
