package com.alranix.cam.ivdriver;

import android.app.Application;
import android.content.Context;

import com.a.a.b.d_2;
import com.a.a.b.f_2;
import com.a.a.b.g_2;
import com.android.common.service.KeepAliveService;
import com.alranix.cam.util.CrashHandler;
import com.alranix.cam.util.FileUtils;
import com.alranix.cam.util.Logger;
import com.alranix.cam.util.NetworkUtils;
import com.alranix.cam.util.StoragePaths;
import com.alranix.cam.vcarr.R;

import java.io.File;

public class App extends Application {
    private void initSdk() {
        Logger.setEnabled(true);
        CrashHandler.getInstance().init(this);
    }

    /**
     * Whether the current Wi-Fi SSID belongs to a camera.
     * @param context context
     * @return true for a camera network
     */
    public static boolean isCameraWifi(Context context) {
        String s = NetworkUtils.getWifiSsid(context);
        return s != null && (s.contains("SENONCAM") || s.contains("V-Car") || s.contains("BOYOCAM"));
    }

    /**
     * create directories
     */
    private void createDirectories() {
        File f = new File(StoragePaths.appRoot);
        if (!f.exists()) {
            f.mkdirs();
        }
        FileUtils.ensureDir("ivdriver", StoragePaths.imageDir);
        FileUtils.ensureDir("ivdriver", StoragePaths.thumbnailDir);
        FileUtils.ensureDir("ivdriver", StoragePaths.videoDir);
    }

    private void initImageLoader(Context context) {
        File cacheDir = com.a.a.c.h.a(context);
        d_2 defOptions = new f_2()
            .b(R.drawable.app_logo)
            .c(R.drawable.app_logo)
            .a(true)
            .b(true)
            .a();
        com.a.a.b.h config = new com.a.a.b.j(context).a(480, 800).a()
            .a(480,800, null)
            .a(3)
            .a(com.a.a.b.a.h.FIFO)
            .a()
            .a(new com.a.a.a.b.a.b(2 * 1024 * 1024))
            .b(2 * 1024 * 1024).c(13)
            .a(new com.a.a.a.a.a.b(cacheDir))
            .d(50 * 1024 * 1024)
            .e(100)
            .a(new com.a.a.a.a.b.b())
            .a(new com.a.a.b.d.a_2(context))
            .a(new com.a.a.b.b.a_2(true))
            .a(defOptions)
            .b()
            .c();

        g_2.a().a(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createDirectories();
        initSdk();
        initImageLoader(this);
        KeepAliveService.scheduleAlarm(this, 0L);
    }
}
