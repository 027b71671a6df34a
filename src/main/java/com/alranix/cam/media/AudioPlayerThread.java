/*
 * Plays queued ADPCM audio chunks through an 8000 Hz mono 16-bit AudioTrack on its own thread.
 * initTrack() must succeed before start(), because run() calls play() on the track it creates.
 * enqueue() hands chunks to the loop, which decodes each one to PCM and writes it. stopPlayback()
 * ends the loop, and run() then stops and releases the track and drops the queue.
 */
package com.alranix.cam.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.alranix.ffmpeg.libs.AdpcmCodec;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioPlayerThread extends Thread {

	private LinkedBlockingQueue queue = new LinkedBlockingQueue();

	private AudioTrack audioTrack;

	private byte[] buffer = new byte[640];

	// set until stopPlayback(), which may come before run()
	private volatile boolean running = true;

	public void enqueue(byte[] buffer) {
		queue.offer(buffer);
	}

	public boolean initTrack() {
		try {
			int bufferSize = AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize,
					AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void stopPlayback() {
		running = false;
		queue.clear();
	}

	@Override
	public void run() {
		audioTrack.play();
		byte[] adpcmBuff = null;
		while (running) {
			try {
				// The 20 ms timeout lets the loop recheck running when no audio arrives.
				adpcmBuff = (byte[]) queue.poll(20, TimeUnit.MILLISECONDS);
				if (adpcmBuff != null) {
					// The output holds four bytes per input byte, so a 160-byte chunk becomes 640
					// bytes.
					buffer = new byte[adpcmBuff.length*4];
					AdpcmCodec.decode(adpcmBuff, adpcmBuff.length, buffer);
					audioTrack.write(buffer, 0, buffer.length);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		audioTrack.stop();
		audioTrack.release();
		audioTrack = null;
		queue.clear();
		queue = null;
		buffer = null;
	}

}
