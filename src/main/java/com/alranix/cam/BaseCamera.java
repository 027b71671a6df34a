/*
 * Holds a camera's connection settings and the numeric state fields shared with subclasses, and
 * turns state reports into Android Messages for one MessageListener through a shared Handler.
 * Subclasses create the TcpClient streamer and StreamParser; sendData writes through the streamer,
 * and reset clears the parser and all counters.
 */
package com.alranix.cam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.alranix.cam.parser.StreamParser;
import com.alranix.cam.socket.TcpClient;

/**
 * 摄像机基类
 */
public abstract class BaseCamera implements CameraControl {
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * every camera's listener callbacks run on that thread.
     */
    protected static Handler mHandler = new Handler();
    protected String baseName = "";
    protected String name = "";
    protected String host = "";
    protected int port = 0;
    protected String user = "";
    protected String pass = "";
    protected int state;
    protected int status;
    protected int recordStatus;
    protected int audioStatus;
    protected int videoStatus;
    protected int lastSignal;
    protected TcpClient streamer;
    protected MessageListener messageListener;
    protected StreamParser streamParser;
    protected boolean snapShot;


    public BaseCamera(String baseName, String name, String host, int port, String user, String pass) {
        this.baseName = baseName;
        this.name = name;
        this.host = host;
        this.port = port;
        this.user = user;
        this.pass = pass;
    }

    public int getState() {
        return state;
    }

    /**
     * Data is dropped when no streamer exists, and 0 is returned in every case.
     */
    protected int sendData(byte[] data) {
        if (streamer != null)
            streamer.send(data);
        return 0;
    }

    public abstract void setSurfaceView(SurfaceView sv);

    /**
     * Logs every call, but builds a Message only when a listener is set: cmd goes to what, state
     * to arg1, error to arg2.
     */
    protected void postMessage(int cmd, int state, int error, Object obj) {

        Log.e(" send Msg ", "cmd:" + cmd + ",state:" + state + ",error" + error);
        if (messageListener != null) {
            Message msg = Message.obtain();
            msg.what = cmd;
            msg.arg1 = state;
            msg.arg2 = error;
            msg.obj = obj;
            mHandler.post(new MessageRunnable(this, msg));
        }
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    public int getStatus() {
        return status;
    }

    public int getRecordStatus() {
        return recordStatus;
    }

    /**
     * 释放资源
     */
    public abstract void release();

    /**
     * Subclasses call this first and then stop their own threads; the parser keeps its buffers and
     * only its counters are cleared.
     */
    public void reset() {
        streamParser.reset();
        state = 0;
        status = 0;
        recordStatus = 0;
        audioStatus = 0;
        recordStatus = 0;
        videoStatus = 0;

        lastSignal = 0;

    }

}
