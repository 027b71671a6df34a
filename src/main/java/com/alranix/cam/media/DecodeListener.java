/*
 * A callback that VideoDecodeThread invokes after each frame its decoder accepts.
 */
package com.alranix.cam.media;

public interface DecodeListener {

	void onFrameDecoded();

}
