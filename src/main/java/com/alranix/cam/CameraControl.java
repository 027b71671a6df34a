package com.alranix.cam;

public interface CameraControl {

	/**
	 * 关闭
	 */
	public void stopStream();

	/**
	 * 发起对讲
	 */
	public int startTalk();

	/**
	 * 结束对讲
	 */
	public void stopTalk();

	/**
	 * 开始录制
	 */
	public int startRecord();

	public void stopRecord();

}
