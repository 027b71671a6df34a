/*
 * Main screen of the camera client. It holds the single shared H264Camera, drives the connection
 * over the camera's Wi-Fi, and switches between a home layout and a live-video layout inside one
 * activity. Camera events arrive through onMessage and set the static triggerState, which
 * ConnectChecker and onResume read to decide whether video should start with recording. While the
 * activity is resumed, a Timer runs WifiScanTask every three seconds to find and join camera
 * networks. ConnectChecker, posted on the static handler, retries until the device reports state
 * 4. Device operations are synchronized on the activity instance.
 */
package com.alranix.cam.ivdriver;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alranix.cam.H264Camera;
import com.alranix.cam.MessageListener;
import com.alranix.cam.util.Logger;
import com.alranix.cam.util.NetworkUtils;
import com.alranix.cam.util.ToastUtils;
import com.alranix.cam.vcarr.R;
import com.alranix.cam.view.GL2YUVView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

public class MainActivity extends Activity implements View.OnClickListener, MessageListener {
  /**
   * Static and volatile so that VideoActivity and the helper classes reach the same camera across
   * activity instances. initDevice creates it.
   */
  public static volatile H264Camera device;
  public static int STATE_RESUME = 0;
  public static int STATE_PAUSE = 1;
  public static int STATE_BACK = 2;
  /**
   * Holds STATE_RESUME, STATE_PAUSE or STATE_BACK. scheduleOrRestart reads it to choose between
   * starting video here and relaunching the activity.
   */
  private static int lifecycleState;
  /**
   * Set to 1 by a trigger message whose arg1 is 1. Set to 0 by any other trigger value or by a
   * failed connect. ConnectChecker, showVideo and onResume read it.
   */
  static int triggerState;
  /**
   * A single reusable instance. WifiScanTask and ConnectChecker itself post it on the handler.
   */
  Runnable connectChecker = new ConnectChecker(this);
  RelativeLayout mainLayout;
  RelativeLayout videoLayout;
  GL2YUVView glView;
  ImageView videoBackground;
  ImageView wifiSettingsButton;
  WifiManager wifiManager;
  Timer timer;
  /**
   * Created when the class loads. A plain Handler binds to the looper of the thread that loads the
   * class, and posted checks run on that thread.
   */
  volatile static Handler handler = new Handler();
  /**
   * Posted one second after a successful startVideo(true), and removed by stopVideo.
   */
  private Runnable startRecordCheck = new StartRecordCheck(this);

  /**
   * Starts the stream and, if it started and {@code record} is set, schedules the record check.
   * @param record whether to schedule the check
   */
  final synchronized void startVideo(boolean record) {
    int status = device.startVideo();
    // The check runs one second later on the shared handler. If the video stops within that
    // second, stopVideo removes the check.
    if (status == 0 && record) {
      handler.postDelayed(startRecordCheck, 1000);
    }
  }

  private void initDevice() {
    // Only the first MainActivity creates the camera. Later instances, including ones recreated by
    // the system, reuse the static one and keep its connection.
    if (device == null) {
      String baseName = "ivdriver";
      String name = "ivdriver";
      // The camera.host system property overrides the host. Without it, the literal default is
      // used.
      String host = System.getProperty("camera.host", "203.0.113.1");
      int port = 6320;
      String user = "camuser";
      String deviceId = "20150101";
      device = new H264Camera(baseName, name, host, port, user, deviceId);
      device.setFrameRate(1);
    }
  }

  /**
   * Both layouts live in the same content view. The home buttons (record list, Wi-Fi settings,
   * play) and the video layout's back button all route to onClick.
   */
  private void initViews() {
    mainLayout = findViewById(R.id.rl_mainActivity);
    View btn = mainLayout.findViewById(R.id.iv_record);
    btn.setOnClickListener(this);
    wifiSettingsButton = mainLayout.findViewById(R.id.iv_wifi_set);
    wifiSettingsButton.setOnClickListener(this);
    btn = mainLayout.findViewById(R.id.iv_play);
    btn.setOnClickListener(this);
    videoLayout = findViewById(R.id.rl_videoActivity);
    btn = videoLayout.findViewById(R.id.iv_back);
    btn.setOnClickListener(this);
    glView = videoLayout.findViewById(R.id.gl_view);
    videoBackground = videoLayout.findViewById(R.id.iv_video_bg);
  }

  final void updateBackground() {
    if (isConnected()) {
      mainLayout.setBackgroundResource(R.drawable.bg_main_connect);
    } else {
      mainLayout.setBackgroundResource(R.drawable.bg_main_disconnect);
    }
  }

  final synchronized boolean isConnected() {
    // State 4 is the value this class treats as connected; the connect message with arg1 4 is also
    // the one that shows the success toast.
    return device.getState() == 4;
  }

  final synchronized void connectWifi() {
    // Playback starts only when Wi-Fi is up and the SSID matches a camera. Otherwise nothing
    // happens, and ConnectChecker or the scan timer tries again later.
    if (NetworkUtils.isWifiConnected(this) && App.isCameraWifi(this)) {
      device.startPlayback(false);
    }
  }

  private synchronized void stopVideo() {
    // The pending record check is removed first so it cannot fire after the stream stops.
    // Recording is stopped before the stream only when the record status is 2.
    handler.removeCallbacks(startRecordCheck);
    if (device.getRecordStatus() == 2) {
      device.stopRecord();
    }
    device.stopVideo();
  }

  private synchronized void showVideo() {
    // Swaps to the video layout and hands the GL view to the device. The background image stays
    // visible while triggerState is 1.
    videoLayout.setVisibility(View.VISIBLE);
    mainLayout.setVisibility(View.GONE);
    device.setSurfaceView(glView);
    if (triggerState == 1) {
      videoBackground.setVisibility(View.VISIBLE);
    } else {
      videoBackground.setVisibility(View.GONE);
    }
  }

  private synchronized void showMain() {
    // Called from onPause, from the back button, and from failed-connect or non-playing video
    // messages. It releases the device before returning to the home layout.
    device.release();
    videoLayout.setVisibility(View.GONE);
    mainLayout.setVisibility(View.VISIBLE);
  }

  private synchronized void restartActivity() {
    Intent mStartActivity = new Intent(this, MainActivity.class);
    int mPendingIntentId = 0;
    // SINGLE_TOP with NEW_TASK brings an existing top instance forward through onNewIntent instead
    // of stacking a new one. If the PendingIntent was cancelled, the failure is only logged.
    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    PendingIntent
        mPendingIntent =
        PendingIntent.getActivity(this, mPendingIntentId, mStartActivity, 0);
    try {
      mPendingIntent.send();
    } catch (PendingIntent.CanceledException e) {
      e.printStackTrace();
    }
  }

  private synchronized void scheduleOrRestart() {
    // While the activity is resumed, video starts directly with recording. After a pause or back
    // press, the activity is brought to the front first. Its onResume then starts recording video
    // if the device is connected, because triggerState is already 1.
    if (lifecycleState == STATE_RESUME) {
      startVideo(true);
    } else {
      restartActivity();
    }
  }

  public void startTimer() {
    // A fresh Timer is needed each time, since onPause cancels the old one and a cancelled Timer
    // cannot take new tasks. WifiScanTask runs after 1 s and then every 3 s on the timer's own
    // thread.
    timer = new Timer();
    timer.schedule(new WifiScanTask(this), 1000, 3000);
  }

  /**
   * 消息监听与通知，主要的消息类型：
   * C_CONNECT_RES (-28912): 连接成功或失败消息
   * C_VIDEO_RES (-28911)：视频状态消息
   * C_VIDEO_TRIGGER_RES (-28903): 录像触发之后返回消息
   *
   * @param msg msg
   */
  @Override
  public void onMessage(Message msg) {
    Logger.log("MainActivity onStateEvent : ",
               " cmd :" + msg.what + " video state:" + device.getStatus() + " connect state "
               + device.getState() + "triggler state " + triggerState);
    switch (msg.what) {
      // When arg1 is -1 or 0 the connect failed: the trigger is cleared, the home layout returns
      // and a new connect attempt starts at once. When arg1 is 4 there is only a toast. The
      // background is refreshed in every case.
      case -28912:
        // 连接成功或失败
        if (msg.arg1 == -1 || msg.arg1 == 0) {
          triggerState = 0;
          ToastUtils.show(this, "connect fail !");
          showMain();
          connectWifi();
        } else if (msg.arg1 == 4) {
          ToastUtils.show(this, "connect success!");
        }
        updateBackground();
        break;
      case -28903:
        // An arg1 of 1 arms recording and then starts video or relaunches the activity. Any other
        // value clears the trigger and stops the stream and any recording.
        if (msg.arg1 == 1) {
          triggerState = 1;
          scheduleOrRestart();
        } else {
          triggerState = 0;
          stopVideo();
        }
        break;
      case -28911: {
        // Status 2 shows the live view. Every other status returns to the home layout.
        boolean playing = msg.arg1 == 2;
        if (playing) {
          showVideo();
        } else {
          showMain();
        }
        break;
      }
      default:
        break;
    }
  }

  public void setAutoLock(boolean auto) {
    // onCreate passes false, which writes 0 to the system lock-pattern setting.
    Settings.System.putInt(getContentResolver(), Settings.System.LOCK_PATTERN_ENABLED,
                           auto ? 1 : 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    Logger.log("MainActivity onActivityResult : ", " intent :" + intent);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Set after super, so a trigger that arrives afterwards relaunches the activity instead of
    // starting video in place.
    lifecycleState = STATE_BACK;
  }

  @Override
  public void onClick(View v) {
    // Only the record and Wi-Fi-settings buttons produce an intent. Back and play act in place, so
    // intent stays null and nothing is launched.
    Intent intent = null;
    switch (v.getId()) {
      case R.id.iv_back:
        stopVideo();
        showMain();
        break;
      case R.id.iv_play: {
        startVideo(false);
        break;
      }
      case R.id.iv_record: {
        intent = new Intent(this, PhotosListAcitivity.class);
        // A type of 1 makes PhotosListAcitivity list the video folder instead of photos.
        intent.putExtra("type", 1);
        break;
      }
      case R.id.iv_wifi_set: {
        // API levels above 10 open the Wi-Fi settings screen. Older levels open the wireless
        // settings screen.
        if (Build.VERSION.SDK_INT > 10) {
          intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        } else {
          intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        }
        break;
      }
    }
    if (intent != null) {
      startActivityForResult(intent, 0);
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
    setContentView(R.layout.activity_main);
    Logger.log("MainActivity onCreate : ", " oncreate ");
    wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    if (!wifiManager.isWifiEnabled()) {
      // Enabling Wi-Fi returns before the radio is actually on, so a toast tells the user.
      // WifiScanTask skips its work until Wi-Fi reports enabled.
      wifiManager.setWifiEnabled(true);
      Toast.makeText(this, "opening wifi……", Toast.LENGTH_SHORT).show();
    }
    // Views first, then the device, because onResume needs both the layouts and a non-null device.
    initViews();
    initDevice();
    setAutoLock(false);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // When leaving while on a camera network, the current network is disconnected and disabled, so
    // the phone does not rejoin it automatically.
    if (wifiManager != null && App.isCameraWifi(this)) {
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      int i = wifiInfo.getNetworkId();
      Log.e("onDestroy", "" + i);
      wifiManager.disconnect();
      wifiManager.disableNetwork(i);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Logger.log("MainActivity onNewIntent : ", " intent :" + intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The timer is cancelled and dropped, then streaming stops and the home layout returns.
    // lifecycleState is set last, so triggers from this point relaunch the activity.
    timer.cancel();
    timer = null;
    stopVideo();
    showMain();
    lifecycleState = STATE_PAUSE;
    Logger.log("MainActivity  : ", " onPause :");
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.log("MainActivity  : ", " onResume :");
    // Restarts the scan timer and re-registers as the device's listener, because VideoActivity
    // takes the listener while it runs. The activity then connects, or starts recording video if
    // it is already connected with a pending trigger.
    startTimer();
    updateBackground();
    device.setMessageListener(this);
    if (!isConnected()) {
      connectWifi();
    } else if (triggerState == 1) {
      startVideo(true);
    }
    lifecycleState = STATE_RESUME;
    MobclickAgent.onResume(this);
  }
}
