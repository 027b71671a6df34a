/*
 * Stand-in for H264Recorder of the app's native media library, which can't be had: the same calls,
 * written in Java, writing the MP4 through jcodec's MP4Muxer.
 */
package com.alranix.ffmpeg.libs;

import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class H264Recorder {

	private static FileChannelWrapper output;

	private static MP4Muxer muxer;

	private static MuxerTrack track;

	private static byte[] sps;

	private static byte[] pps;

	private static boolean paramsChanged;

	/** The last slice, written when the next one arrives and so gives its duration. */
	private static Packet pending;

	private static long firstArrival;

	private static int frameCount;

	public static synchronized int startRecord(String path, int mode, int width, int height) {
		try {
			output = NIOUtils.writableChannel(new File(path));
			muxer = MP4Muxer.createMP4MuxerToChannel(output);
			track = muxer.addVideoTrack(Codec.H264,
					VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		sps = pps = null;
		pending = null;
		frameCount = 0;
		return 0;
	}

	/**
	 * Takes one unit with its 4-byte start code. SPS and PPS go to the track's codec
	 * configuration with the next slice; slices become samples timed by their arrival.
	 */
	public static synchronized int record(byte[] data, int length) {
		if (track == null || length < 5) {
			return -1;
		}
		int type = data[4] & 0x1f;
		byte[] unit = Arrays.copyOf(data, length);
		if (type == 7 || type == 8) {
			if (type == 7) {
				sps = unit;
			} else {
				pps = unit;
			}
			paramsChanged = true;
			return 0;
		}
		if (type != 1 && type != 5) {
			return 0;
		}
		boolean withParams = paramsChanged && sps != null && pps != null;
		ByteBuffer sample = ByteBuffer.allocate(length + (withParams ? sps.length + pps.length : 0));
		if (withParams) {
			sample.put(sps).put(pps);
			paramsChanged = false;
		}
		sample.put(unit).flip();
		long now = System.currentTimeMillis();
		if (pending == null) {
			firstArrival = now;
		}
		int ret = writePending(now - firstArrival);
		pending = Packet.createPacket(sample, now - firstArrival, 1000, 0, frameCount++,
				type == 5 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null);
		return ret;
	}

	private static int writePending(long nextPts) {
		if (pending == null) {
			return 0;
		}
		pending.setDuration(Math.max(1, nextPts - pending.getPts()));
		try {
			track.addFrame(pending);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	public static synchronized int stopRecord() {
		if (track == null) {
			return -1;
		}
		int ret = writePending(pending == null ? 0 : pending.getPts() + 100);
		try {
			muxer.finish();
		} catch (IOException e) {
			e.printStackTrace();
			ret = -1;
		} finally {
			NIOUtils.closeQuietly(output);
			track = null;
			muxer = null;
			pending = null;
		}
		return ret;
	}
}
