/*
 * A base for threads that drain a frame queue for a given frame size. stopRunning() clears the
 * flag and any queued frames.
 */
package com.alranix.cam.media;

import java.util.concurrent.LinkedBlockingQueue;

public abstract class StreamThread extends Thread{
	
	protected LinkedBlockingQueue frameQueue = null;
	
	protected int width;
	
	protected int height;
	
	protected volatile boolean running = false;
	
	public StreamThread(int width,int height){
		this.width = width;
		this.height = height;
		frameQueue = new LinkedBlockingQueue();
	}
	
	public void stopRunning(){
		this.running = false;
		frameQueue.clear();
	}

}
