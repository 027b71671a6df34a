/*
 * Writes H.264 units to a timestamped .mp4 file through H264Recorder on its own thread. addFrame()
 * queues units, dropping non-IDR slices until the first other unit arrives. run() opens the
 * recorder and, in mode 0, first writes the stored SPS and PPS for the frame height. It then
 * drains the queue until stopRecording().
 */
package com.alranix.cam.media;

import com.alranix.cam.util.FileUtils;
import com.alranix.cam.util.StoragePaths;
import com.alranix.cam.util.StreamConstants;
import com.alranix.ffmpeg.libs.H264Recorder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RecorderThread extends Thread {

	private String outputPath;

	private boolean keyFrameSeen;

	// set until stopRecording(), which may come before run()
	private volatile boolean running = true;

	private LinkedBlockingQueue queue = new LinkedBlockingQueue();

	private int recordMode;
	
	private int width ;
	
	private int height;
	
	private String baseName;

	public RecorderThread(String baseName, int mode, int width,int height) {
		this.recordMode = mode;
		this.baseName = baseName;
		this.width = width;
		this.height = height;
		outputPath = FileUtils.buildFilePath(this.baseName,
				StoragePaths.videoDir,".mp4");
		// Mode 1 skips the wait for a key unit, so the very first unit is queued whatever its
		// type.
		if (this.recordMode == 1) {
			keyFrameSeen = true;
		}
	}

	public void stopRecording() {
		this.running = false;
	}

	public void addFrame(byte[] buffer) {
		if (!keyFrameSeen) {
			// 0x41: NAL header of a non-IDR slice
			if (buffer[4] == 0x41) {
				return;
			}
			keyFrameSeen = true;
		} 
		queue.offer(buffer);
	}

	public String getThumbnailPath() {
		// Swaps the extension and the video directory for the thumbnail ones. This gives a .png
		// path that mirrors the video file's name.
		return outputPath.replace(".mp4", ".png").replace(StoragePaths.videoDir,
				StoragePaths.thumbnailDir);
	}

	@Override
	public void run() {
		byte[] buffer = null;
		H264Recorder.startRecord(outputPath, recordMode, width, height);
		if (recordMode == 0) {
			byte[] sConfig = null;
			byte[] pConfig = null;
			// Any height other than 720 uses the 480 parameter sets.
			if (height == 720) {
				sConfig = StreamConstants.sps720;
				pConfig = StreamConstants.pps720;
			} else {
				sConfig = StreamConstants.sps480;
				pConfig = StreamConstants.pps480;
			}
			H264Recorder.record(sConfig, sConfig.length);
			H264Recorder.record(pConfig, pConfig.length);
		}
		while (this.running) {
			try {
				buffer = (byte[]) queue.poll(20, TimeUnit.MILLISECONDS);
				if (buffer != null) {
					H264Recorder.record(buffer,buffer.length);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Units still queued when the loop ends are discarded, not recorded, before the file is
		// closed.
		queue.clear();
		queue = null;
		H264Recorder.stopRecord();
	}

}
