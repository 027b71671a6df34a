/*
 * Commands a camera accepts to stop its stream and to start or stop video and recording.
 */
package com.alranix.cam;

public interface CameraControl {

	/**
	 * 关闭
	 */
	public void stopStream();

	/**
	 * 开始视频
	 */
	public int startVideo();

	/**
	 * 结束视频
	 */
	public void stopVideo();

	/**
	 * 开始录制
	 */
	public int startRecord();

	public void stopRecord();

}
