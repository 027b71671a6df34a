/*
 * Callback for camera reports: what holds the command, arg1 the value, arg2 the error.
 */
package com.alranix.cam;

import android.os.Message;

/**
 * 消息监听接口
 */

public interface MessageListener {

    public void onMessage(Message msg);
}
