/*
 * Delivers one Message on the Handler's thread, reading the camera's listener when it runs rather
 * than when posted.
 */
package com.alranix.cam;

import android.os.Message;

/**
 * 在主线程分发消息
 */
class MessageRunnable implements Runnable {
    final BaseCamera camera;
    private final Message msg;

    MessageRunnable(BaseCamera camera, Message msg) {
        this.camera = camera;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.camera.messageListener.onMessage(this.msg);
    }
}
