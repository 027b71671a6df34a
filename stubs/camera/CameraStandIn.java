/*
 * Stand-in for the Wi-Fi dash camera, a device that can't be had here: a small program that speaks
 * the camera's protocol on 127.0.0.1 (port 6320 unless given another). It answers the login,
 * streams H.264 made by jcodec from a moving synthetic picture at 640x480 with IMA ADPCM audio
 * beside it, stops on request, reads heartbeats, can drop its link abruptly (dropLink), and sends
 * the trigger command on a line "trigger 1" or "trigger 0" of its standard input.
 *
 *   java camera.CameraStandIn [port [user [password]]]
 */
package camera;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraStandIn implements Closeable {

	public static final int PORT = 6320;

	private static final int WIDTH = 640;

	private static final int HEIGHT = 480;

	private static final int FRAMES = 10;

	private static final int FRAME_MILLIS = 100;

	/** One group of pictures, an IDR after SPS and PPS, then P units; each unit with its start code. */
	private static List<List<byte[]>> gop;

	private final ServerSocket server;

	private final String user;

	private final String pass;

	private final AtomicInteger heartbeats = new AtomicInteger();

	private Socket client;

	private int seq;

	private volatile Thread streamer;

	private int predictor;

	private int index;

	public CameraStandIn(int port, String user, String pass) throws IOException {
		this.user = user;
		this.pass = pass;
		encodeGop();
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		Thread accepter = new Thread(this::acceptLoop, "camera-accept");
		accepter.setDaemon(true);
		accepter.start();
	}

	public int heartbeats() {
		return heartbeats.get();
	}

	/** Sends the trigger command 0x8F19 with this state. */
	public void trigger(int state) {
		sendCommand(0x8F19, state, 0);
	}

	/** Resets the link at once, as a camera that loses power: the app's next read fails. */
	public synchronized void dropLink() throws IOException {
		streamer = null;
		client.setSoLinger(true, 0);
		client.close();
	}

	@Override
	public synchronized void close() throws IOException {
		streamer = null;
		server.close();
		if (client != null) {
			client.close();
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				synchronized (this) {
					streamer = null;
					client = s;
					seq = 0;
				}
				Thread reader = new Thread(() -> serve(s), "camera-link");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket link = s) {
			DataInputStream in = new DataInputStream(link.getInputStream());
			byte[] head = new byte[4];
			while (true) {
				in.readFully(head);
				byte[] body = new byte[(head[3] & 0xff) + 2];
				in.readFully(body);
				int cmd = ((head[1] & 0xff) << 8) | (head[2] & 0xff);
				if (cmd == 0x0F10 && body[0] == 0) {
					sendCommand(0x8F10, login(body) ? 4 : -1, 0);
				} else if (cmd == 0x0F10) {
					break;
				} else if (cmd == 0x0F11 && body[0] == 0) {
					startStream();
				} else if (cmd == 0x0F11) {
					stopStream();
				} else if (cmd == 0x0F17) {
					heartbeats.incrementAndGet();
				}
			}
		} catch (IOException e) {
			// the link is closed
		}
		synchronized (this) {
			if (client == s) {
				streamer = null;
			}
		}
	}

	/** body: type, then the user and the password, each after its length byte. */
	private boolean login(byte[] body) {
		int userLength = body[1] & 0xff;
		String u = new String(body, 2, userLength);
		int passLength = body[2 + userLength] & 0xff;
		String p = new String(body, 3 + userLength, Math.min(passLength, body.length - 3 - userLength));
		return user.equals(u) && pass.equals(p);
	}

	private synchronized void startStream() {
		if (streamer != null) {
			return;
		}
		sendCommand(0x8F11, 2, 0);
		sendCommand(0x8F12, 2, 0);
		Thread t = new Thread(this::stream, "camera-stream");
		t.setDaemon(true);
		streamer = t;
		t.start();
	}

	private synchronized void stopStream() {
		streamer = null;
		sendCommand(0x8F11, 0, 0);
		sendCommand(0x8F12, 0, 0);
	}

	private void stream() {
		long next = System.currentTimeMillis();
		double phase = 0;
		for (int frame = 0; ; frame = (frame + 1) % FRAMES) {
			synchronized (this) {
				if (streamer != Thread.currentThread()) {
					return;
				}
				for (byte[] unit : gop.get(frame)) {
					for (int off = 0; off < unit.length; off += 8192) {
						int len = Math.min(8192, unit.length - off);
						int fragment = unit.length <= 8192 ? WHOLE : off == 0 ? 0x80 : off + len == unit.length ? 0x40 : 0;
						send(0x60, unit, off, len, fragment);
					}
				}
				// 100 ms of a 440 Hz tone at 8 kHz: 800 samples, two to a byte
				byte[] audio = new byte[FRAME_MILLIS * 4];
				for (int i = 0; i < audio.length * 2; i++, phase += 2 * Math.PI * 440 / 8000) {
					int code = encodeSample((int) (8000 * Math.sin(phase)));
					audio[i / 2] |= (byte) (i % 2 == 0 ? code << 4 : code);
				}
				send(0x00, audio, 0, audio.length, WHOLE);
			}
			next += FRAME_MILLIS;
			try {
				Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** IMA ADPCM: the 4-bit code for one sample, the encoder's state carried over. */
	private int encodeSample(int sample) {
		int step = STEP_TABLE[index];
		int diff = sample - predictor;
		int code = diff < 0 ? 8 : 0;
		diff = Math.abs(diff);
		int delta = step >> 3;
		for (int bit = 4; bit > 0; bit >>= 1, step >>= 1) {
			if (diff >= step) {
				code |= bit;
				diff -= step;
				delta += step;
			}
		}
		predictor += (code & 8) != 0 ? -delta : delta;
		predictor = Math.max(-32768, Math.min(32767, predictor));
		index = Math.max(0, Math.min(88, index + INDEX_TABLE[code & 7]));
		return code;
	}

	private static final int[] INDEX_TABLE = { -1, -1, -1, -1, 2, 4, 6, 8 };

	private static final int[] STEP_TABLE = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28,
			31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209,
			230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166,
			1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871,
			5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500,
			20350, 22385, 24623, 27086, 29794, 32767 };

	/** A command: a 10-byte message whose byte 5 is the state and byte 6 the error. */
	public void sendCommand(int cmd, int state, int error) {
		byte[] msg = { 126, (byte) (cmd >> 8), (byte) cmd, 4, 0, (byte) state, (byte) error, 0, 0, 13 };
		int sum = 0;
		for (int i = 1; i < 8; i++) {
			sum += msg[i];
		}
		msg[8] = (byte) (85 - sum);
		send(0x64, msg, 0, msg.length, WHOLE);
	}

	/** fragment for a payload sent whole; a fragment is marked 0x80 first, 0x40 last, 0 between. */
	private static final int WHOLE = -1;

	/** One packet: the 22-byte header, then the payload. */
	private synchronized void send(int type, byte[] payload, int off, int len, int fragment) {
		if (client == null) {
			return;
		}
		byte[] p = new byte[22 + len];
		p[0] = (byte) 0x90;
		p[1] = (byte) type;
		seq = (seq + 1) & 0xffff;
		p[2] = (byte) (seq >> 8);
		p[3] = (byte) seq;
		if (fragment != WHOLE) {
			p[12] = 0x1c;
			p[13] = (byte) fragment;
		}
		p[14] = 2;
		p[20] = (byte) len;
		p[21] = (byte) (len >> 8);
		System.arraycopy(payload, off, p, 22, len);
		try {
			OutputStream out = client.getOutputStream();
			out.write(p);
			out.flush();
		} catch (IOException e) {
			streamer = null;
		}
	}

	private static synchronized void encodeGop() {
		if (gop != null) {
			return;
		}
		List<List<byte[]>> frames = new ArrayList<>();
		H264Encoder encoder = H264Encoder.createH264Encoder();
		Picture pic = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
		ByteBuffer out = ByteBuffer.allocate(WIDTH * HEIGHT * 3);
		for (int f = 0; f < FRAMES; f++) {
			byte[] y = pic.getPlaneData(0);
			for (int r = 0; r < HEIGHT; r++) {
				for (int c = 0; c < WIDTH; c++) {
					boolean bar = c >= f * 60 && c < f * 60 + 48;
					y[r * WIDTH + c] = (byte) (bar ? 127 : (r * 255 / HEIGHT) - 128);
				}
			}
			Arrays.fill(pic.getPlaneData(1), (byte) -40);
			Arrays.fill(pic.getPlaneData(2), (byte) 30);
			out.clear();
			List<byte[]> units = new ArrayList<>();
			for (ByteBuffer nal : H264Utils.splitFrame(encoder.encodeFrame(pic, out).getData())) {
				byte[] unit = new byte[nal.remaining() + 4];
				unit[3] = 1;
				nal.get(unit, 4, nal.remaining());
				// the camera's non-IDR slices carry the NAL header 0x41 (nal_ref_idc 2)
				if ((unit[4] & 0x1f) == 1) {
					unit[4] = 0x41;
				}
				units.add(unit);
			}
			frames.add(units);
		}
		gop = frames;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		CameraStandIn camera = new CameraStandIn(port, args.length > 1 ? args[1] : "camuser",
				args.length > 2 ? args[2] : "20150101");
		System.out.println("camera on 127.0.0.1:" + port);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.trim().matches("trigger [01]")) {
				camera.trigger(line.trim().endsWith("1") ? 1 : 0);
			}
		}
		while (!camera.server.isClosed()) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
