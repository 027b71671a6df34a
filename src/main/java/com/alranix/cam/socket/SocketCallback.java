/*
 * Events a socket client reports: received bytes, error codes, connect, close and idle.
 */
package com.alranix.cam.socket;

public interface SocketCallback {

	void onData(byte[] data, int len);
	
	void onError(int errorNo);
	
	void onConnected();
	
	void onClosed();
	
	void onIdle();

}
