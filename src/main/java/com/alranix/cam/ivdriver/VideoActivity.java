/*
 * Full-screen live view for the shared camera taken from MainActivity.device. onResume claims the
 * camera's message listener and surface and starts a once-per-second timer. The timer counts
 * elapsedSeconds and posts the text update to the main handler. onResume also starts video if the
 * camera is connected but idle. Camera messages can start video, schedule StartRecordTask one
 * second later, or leave through exitVideo. exitVideo cancels that task, stops recording and the
 * stream, deinitialises the GL decoder and finishes with RESULT_CANCELED.
 */
package com.alranix.cam.ivdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alranix.cam.BaseCamera;
import com.alranix.cam.MessageListener;
import com.alranix.cam.util.Logger;
import com.alranix.cam.util.ToastUtils;
import com.alranix.cam.vcarr.R;
import com.alranix.cam.view.GL2YUVView;
import com.alranix.ffmpeg.libs.H264ToYuv;

import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends Activity implements View.OnClickListener,MessageListener {
    private GL2YUVView glView;
    private ImageView recordButton;
    /**
     * VideoTimeTask posts text updates here, so the view is touched on this handler's thread
     * rather than on the Timer thread.
     */
    static Handler handler = new Handler();
    TextView timeText;
    BaseCamera camera;
    /**
     * Incremented once per second on the Timer thread and read on the handler thread. Nothing here
     * resets it, so it keeps counting across pauses.
     */
    int elapsedSeconds;
    Timer timer;
    private Runnable timeUpdateTask = new VideoTimeTask(this);
    private Runnable startRecordTask = new StartRecordTask(this);


    private void initViews() {
        View goBackButton = findViewById(R.id.iv_back);
        goBackButton.setOnClickListener(this);
        glView = findViewById(R.id.gl_view);
        recordButton = findViewById(R.id.iv_record);
        timeText = findViewById(R.id.tv_time);
    }

    private void exitVideo() {
        // The pending record start is removed first so it cannot fire after teardown. Recording
        // and the stream are stopped only when their status is nonzero. After that, the decoder is
        // deinitialised and the activity finishes.
        handler.removeCallbacks(startRecordTask);
        camera.release();
        if (camera.getRecordStatus() != 0) {
            camera.stopRecord();
        }
        if (camera.getStatus() != 0) {
            camera.stopVideo();
        }
        H264ToYuv.glDeInit();
        setResult(RESULT_CANCELED, new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case -28912: {
                boolean disconnected = msg.arg1 == 0;
                Logger.log(" C_CONNECT_RES Msg ", "" + disconnected);
                // 连接成功或失败
                if (msg.arg1 == -1 || msg.arg1 == 0) {
                    ToastUtils.show(this, "connect fail !");
                    camera.stopStream();
                    exitVideo();
                } else if (msg.arg1 == 4) {
                    ToastUtils.show(this, "connect success!");
                    camera.startVideo();
                }
                break;
            }
            case -28911: {
                boolean playing = msg.arg1 == 2;
                Logger.log(" C_VIDEO_RES Msg ", "" + playing);
                break;
            }
            case -28908: {
                // On a record message with arg1 0, the record button image is reset. If arg2 is
                // also -24, the no-card error is shown as well.
                if (msg.arg1 == 0) {
                    recordButton.setImageResource(R.drawable.device_record_selector);
                    if (msg.arg2 == -24) {
                        ToastUtils.showError(this, "no tf card !");
                    }
                }
                break;
            }
            case -28903:{
                boolean b = msg.arg1 == 2;
                Logger.log(" C_VIDEO_TRIGGER_RES Msg ", "" + b);
                // A trigger with arg1 1 starts video only when the status is 0, then schedules
                // recording one second later. A trigger with arg1 0 exits. Other values are only
                // logged.
                if(msg.arg1 == 1 && camera.getStatus() == 0){
                    camera.startVideo();
                    handler.postDelayed(startRecordTask, 1000);
                }else if(msg.arg1 == 0){
                    exitVideo();
                }
                break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitVideo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                exitVideo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keep-screen-on and fullscreen are set before super.onCreate and setContentView, so the
        // window starts with them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initViews();
        // Reuses MainActivity's static camera. It must already exist, which means MainActivity's
        // initDevice has to have run first.
        camera = MainActivity.device;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The cancelled timer is replaced on the next resume. Video is stopped only when the state
        // is 4 and the status is 2.
        timer.cancel();
        camera.release();
        if (camera.getState() == 4 && camera.getStatus() == 2) {
            camera.stopVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener and surface are taken on every resume, because MainActivity's onResume
        // reclaims the listener.
        camera.setMessageListener(this);
        camera.setSurfaceView(glView);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread: it bumps the counter, then VideoTimeTask posts the
                // view update to the handler.
                elapsedSeconds++;
                timeUpdateTask.run();
            }
        }, 1000, 1000);
        // Video starts only when the camera is connected (state 4) and idle (status 0).
        if (camera.getState() == 4 && camera.getStatus() == 0) {
            camera.startVideo();
        }
    }

}
