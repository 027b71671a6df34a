package com.alranix.cam.ivdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alranix.cam.media.VideoDecodeThread;
import com.alranix.cam.util.StoragePaths;
import com.alranix.cam.vcarr.R;
import com.alranix.ffmpeg.libs.H264ToYuv;

import camera.CameraStandIn;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    CameraStandIn camera;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** Wi-Fi shadowed as a connected open camera network. */
    static int joinCameraWifi(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration keeps the SSID in double quotes, while the WifiInfo below gets the
        // bare name.
        config.SSID = "\"" + ssid + "\"";
        int networkId = wifi.addNetwork(config);
        wifi.enableNetwork(networkId, true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(info);
        // The Wi-Fi network is marked connected in ConnectivityManager as well, so code that
        // checks it rather than WifiManager also sees the link.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
            ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Tests use the returned id to check later whether the activity disabled this network.
        return networkId;
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Waits up to 20 s of wall time, checking every 10 ms. Each pass idles the main looper, so
        // work that background threads posted to the main thread runs before the condition is
        // read.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    int networkId;

    @Before
    public void setUp() {
        System.setProperty("camera.host", "127.0.0.1");
        MainActivity.device = null;
        MainActivity.triggerState = 0;
    }

    void open(String password) throws IOException {
        networkId = joinCameraWifi("V-Car_0042");
        camera = new CameraStandIn(CameraStandIn.PORT, "camuser", password);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws IOException, InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (MainActivity.device != null) {
            MainActivity.device.setMessageListener(msg -> { });
        }
        if (camera != null) {
            camera.close();
            // the closed link stops the camera's decoder, which lets go of the shared decoder
            Thread.sleep(200);
        }
        MainActivity.device = null;
    }

    int backgroundId() {
        // Returns the resource id that the main layout's background was created from, which tells
        // the connected and disconnected backgrounds apart.
        return shadowOf(activity.mainLayout.getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensWithWifiOnAndItsButtonsStartFilesAndWifiSettings() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off before setup, so the test can see the activity switch it back on and
        // show its toast.
        wifi.setWifiEnabled(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(ShadowToast.showedToast("opening wifi……"));
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        assertEquals(View.GONE, activity.videoLayout.getVisibility());
        assertEquals(R.drawable.bg_main_disconnect, backgroundId());
        // The record button opens PhotosListAcitivity with type 1, which is the video list in
        // PhotosListTest.
        activity.findViewById(R.id.iv_record).performClick();
        Intent files = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotosListAcitivity.class.getName(), files.getComponent().getClassName());
        assertEquals(1, files.getIntExtra("type", 0));
        activity.wifiSettingsButton.performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void connectsToTheCamera() throws Exception {
        open("20150101");
        waitFor("connection", () -> activity.isConnected() && ShadowToast.showedToast("connect success!"));
        assertEquals(R.drawable.bg_main_connect, backgroundId());
    }

    @Test
    public void reconnectsWhenTheCameraComesBackAfterClosing() throws Exception {
        open("20150101");
        waitFor("connection", () -> activity.isConnected());
        camera.close();
        waitFor("failure", () -> ShadowToast.showedToast("connect fail !"));
        Thread.sleep(500);
        camera = new CameraStandIn(CameraStandIn.PORT, "camuser", "20150101");
        waitFor("connection again", () -> activity.isConnected());
    }

    @Test
    public void aResetLinkShowsFailure() throws Exception {
        open("20150101");
        waitFor("connection", () -> activity.isConnected());
        // no heartbeat for a minute, so no failed write ends the link first
        MainActivity.device.setFrameRate(60);
        // With heartbeats held off, only the dropped link itself can bring the failure toast.
        camera.dropLink();
        waitFor("failure", () -> ShadowToast.showedToast("connect fail !"));
    }

    @Test
    public void refusedLoginShowsFailureAndTriesAgain() throws Exception {
        open("another");
        waitFor("refusal", () -> ShadowToast.showedToast("connect fail !"));
        assertFalse(activity.isConnected());
        assertEquals(R.drawable.bg_main_disconnect, backgroundId());
    }

    @Test
    public void playShowsDecodedVideoWithAudioAndHeartbeatsAndBackStopsIt() throws Exception {
        AtomicInteger pcmBytes = new AtomicInteger();
        // Counts the PCM bytes written to any 8000 Hz track, which is the rate of MediaTest's
        // audio player.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            if (format.getSampleRate() == 8000) {
                pcmBytes.addAndGet(data.length);
            }
        });
        // Records the threads alive before this test, so decoders left over from earlier tests are
        // not counted at the end.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        open("20150101");
        waitFor("connection", () -> activity.isConnected());
        activity.findViewById(R.id.iv_play).performClick();
        waitFor("video layout", () -> activity.videoLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.mainLayout.getVisibility());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.png");
        waitFor("a decoded picture", () -> {
            // On each pass the latest decoded picture is written to a file, until one comes out
            // non-empty.
            H264ToYuv.saveToPic(picture.getPath());
            return picture.length() > 0;
        });
        // 3200 bytes is 1600 16-bit samples, or 0.2 s of mono audio at 8000 Hz.
        waitFor("audio", () -> pcmBytes.get() >= 3200);
        waitFor("heartbeat", () -> camera.heartbeats() > 0);
        activity.findViewById(R.id.iv_back).performClick();
        // Back must end video (status 0) and bring back the main layout.
        waitFor("main layout", () -> MainActivity.device.getStatus() == 0
            && activity.mainLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.videoLayout.getVisibility());
        // Every VideoDecodeThread started by this test must have ended.
        waitFor("every decoder to stop", () -> Thread.getAllStackTraces().keySet().stream()
            .noneMatch(t -> t instanceof VideoDecodeThread && !earlier.contains(t)));
    }

    @Test
    public void triggerRecordsVideoAndThumbnail() throws Exception {
        open("20150101");
        // The folder is emptied so that the recording can be found as its only file.
        File videos = PhotosListTest.emptyDir(StoragePaths.videoDir);
        waitFor("connection", () -> activity.isConnected());
        // A trigger from the camera starts video by itself (status 2), with no button press.
        camera.trigger(1);
        waitFor("video", () -> MainActivity.device.getStatus() == 2);
        // Real time and looper time both move on by a second, so main-thread work that was posted
        // with a delay gets its turn.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("recording", () -> videos.listFiles().length == 1);
        File[] mp4 = videos.listFiles();
        // The thumbnail path is the video's path with the thumbnail folder and a .png ending, the
        // same rule RecorderThread follows in MediaTest.
        File thumbnail = new File(mp4[0].getPath().replace(StoragePaths.videoDir, StoragePaths.thumbnailDir)
            .replace(".mp4", ".png"));
        waitFor("thumbnail", () -> thumbnail.length() > 0);
        Thread.sleep(2000);
        camera.trigger(0);
        waitFor("stop", () -> MainActivity.device.getRecordStatus() == 0 && MainActivity.device.getStatus() == 0);
        // Parsing fails until the MP4 is finished, so any exception counts as "not yet". A
        // finished file starts with a key frame and holds at least two frames.
        waitFor("a finished MP4", () -> {
            try {
                MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4[0]));
                Packet first = demuxer.getVideoTrack().nextFrame();
                return first != null && first.isKeyFrame() && demuxer.getVideoTrack().nextFrame() != null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void pauseStopsVideoAndDestroyLeavesTheCameraNetwork() throws Exception {
        open("20150101");
        waitFor("connection", () -> activity.isConnected());
        activity.findViewById(R.id.iv_play).performClick();
        waitFor("video", () -> MainActivity.device.getStatus() == 2);
        controller.pause();
        // Pausing must end video and show the main layout, but the camera network must stay
        // enabled until destroy.
        waitFor("video stop", () -> MainActivity.device.getStatus() == 0);
        assertEquals(View.VISIBLE, activity.mainLayout.getVisibility());
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        assertTrue(shadowOf(wifi).isNetworkEnabled(networkId));
        controller.stop().destroy();
        // controller is nulled so that tearDown does not pause and destroy the activity a second
        // time.
        controller = null;
        assertFalse(shadowOf(wifi).isNetworkEnabled(networkId));
    }

    @Test
    public void videoScreenCountsTimeRecordsOnTriggerAndTriggerOrBackFinishesIt() throws Exception {
        open("20150101");
        File videos = PhotosListTest.emptyDir(StoragePaths.videoDir);
        waitFor("connection", () -> activity.isConnected());
        ActivityController<VideoActivity> video = Robolectric.buildActivity(VideoActivity.class).setup();
        // VideoActivity starts video itself on setup, so no play click is needed.
        waitFor("video", () -> MainActivity.device.getStatus() == 2);
        ImageView record = video.get().findViewById(R.id.iv_record);
        // The icon is cleared so the assertion below proves that the activity set the record icon
        // again after the command.
        record.setImageDrawable(null);
        // The next wait expects this camera command to make the app show the no-TF-card toast.
        camera.sendCommand(0x8F14, 0, -24);
        waitFor("no TF card", () -> ShadowToast.showedToast("no tf card !"));
        assertEquals(R.drawable.device_record_selector, shadowOf(record.getDrawable()).getCreatedFromResId());
        TextView time = video.get().findViewById(R.id.tv_time);
        // The HH:MM:SS text has a fixed width, so string comparison orders times correctly:
        // "00:00:02" or later means two seconds have been counted.
        waitFor("two seconds", () -> time.getText().toString().compareTo("00:00:02") >= 0);
        // Video is stopped here so that the next trigger must start both video and recording from
        // idle.
        MainActivity.device.stopVideo();
        waitFor("video stop", () -> MainActivity.device.getStatus() == 0);
        camera.trigger(1);
        waitFor("video", () -> MainActivity.device.getStatus() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("recording", () -> MainActivity.device.getRecordStatus() == 2 && videos.listFiles().length == 1);
        camera.trigger(0);
        // Trigger 0 during recording must finish the video screen and end recording before video
        // itself stops.
        waitFor("finish", () -> video.get().isFinishing());
        assertEquals(0, MainActivity.device.getRecordStatus());
        waitFor("video stop", () -> MainActivity.device.getStatus() == 0);
        video.pause();
        ActivityController<VideoActivity> back = Robolectric.buildActivity(VideoActivity.class).setup();
        waitFor("video", () -> MainActivity.device.getStatus() == 2);
        back.get().findViewById(R.id.iv_back).performClick();
        // The back button finishes the activity at once, before video has stopped.
        assertTrue(back.get().isFinishing());
        waitFor("video stop", () -> MainActivity.device.getStatus() == 0);
        back.pause();
    }
}
