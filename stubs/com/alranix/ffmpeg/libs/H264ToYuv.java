/*
 * Stand-in for H264ToYuv of the app's native media library, which can't be had: the same calls,
 * written in Java. Decoding hands on to jcodec's H264Decoder and the snapshot to jcodec's
 * PNGEncoder; glInit, glDeInit and glDraw are the GL renderer and only stand in.
 */
package com.alranix.ffmpeg.libs;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.png.PNGEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class H264ToYuv {

	private static H264Decoder decoder;

	private static int width;

	private static int height;

	private static Picture lastFrame;

	public static synchronized void startDecode(int w, int h) {
		decoder = new H264Decoder();
		lastFrame = null;
		width = (w + 15) & ~15;
		height = (h + 15) & ~15;
	}

	/**
	 * Takes one unit with its 4-byte start code. SPS and PPS are kept by the decoder, the latest
	 * of an id winning; a slice is decoded into the last frame. Below 0 when it can't be decoded.
	 */
	public static synchronized int decodeToYuv(byte[] data, int length) {
		if (decoder == null || length < 5) {
			return -1;
		}
		int type = data[4] & 0x1f;
		try {
			Picture frame = decoder.decodeFrame(ByteBuffer.wrap(Arrays.copyOf(data, length)),
					Picture.create(width, height, ColorSpace.YUV420J).getData());
			if (frame != null) {
				lastFrame = frame;
				return 0;
			}
		} catch (RuntimeException e) {
			return -1;
		}
		return type == 7 || type == 8 ? 0 : -1;
	}

	public static synchronized void stopDecode() {
		decoder = null;
	}

	/**
	 * Writes the last decoded frame as a PNG; nothing when no frame was decoded.
	 */
	public static synchronized void saveToPic(String path) {
		if (lastFrame == null) {
			return;
		}
		Picture rgb = Picture.create(lastFrame.getWidth(), lastFrame.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(lastFrame.getColor(), ColorSpace.RGB).transform(lastFrame, rgb);
		rgb.setCrop(lastFrame.getCrop());
		PNGEncoder encoder = new PNGEncoder();
		ByteBuffer png = encoder.encodeFrame(rgb,
				ByteBuffer.allocate(encoder.estimateBufferSize(rgb) + 1024)).getData();
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.getChannel().write(png);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void glInit(int w, int h) {
	}

	public static void glDeInit() {
	}

	public static void glDraw() {
	}
}
