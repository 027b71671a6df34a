/*
 * Robolectric tests of the application's start-up and crash handling. The first test checks what
 * creating the application has already done: it made the image, thumbnail and video folders under
 * appRoot plus "/ivdriver", installed CrashHandler as the default uncaught handler, initialised
 * ImageLoader and set a repeating alarm for KeepAliveService. The second test installs its own
 * default handler before calling CrashHandler.init again. A crash must then reach both the report
 * writer and that earlier handler.
 */
package com.alranix.cam.ivdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;

import com.alranix.cam.util.CrashHandler;
import com.alranix.cam.util.StoragePaths;
import com.android.common.service.KeepAliveService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startCreatesFoldersAndInstallsServices() {
        App app = (App) RuntimeEnvironment.getApplication();
        for (String dir : new String[] {StoragePaths.imageDir, StoragePaths.thumbnailDir, StoragePaths.videoDir}) {
            assertTrue(dir, new File(StoragePaths.appRoot + "/ivdriver" + dir).isDirectory());
        }
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(ImageLoader.getInstance().isInited());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // 300000 ms is a five-minute repeat interval, and the alarm's PendingIntent must target
        // KeepAliveService.
        assertEquals(300000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        assertEquals(KeepAliveService.class.getName(),
            shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void crashWritesReportAndGoesOnToThePreviousHandler() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AtomicReference<Throwable> previous = new AtomicReference<>();
        // This is set before init, so init takes this lambda as the handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.set(e));
        CrashHandler.getInstance().init(app);
        File logs = new File(StoragePaths.externalRoot, "CrashLogs");
        // Old reports are cleared so that exactly one file can be expected after the crash.
        for (File f : logs.listFiles()) {
            f.delete();
        }
        RuntimeException crash = new IllegalStateException("boom");
        // The installed handler is called directly instead of crashing a thread, so the test
        // thread lives on to check the results.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, previous.get());
        File[] reports = logs.listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().startsWith(":com.alranix.cam.vcarr") && reports[0].getName().endsWith(".txt"));
        String report = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(report, report.contains("App Version: 1.0_1") && report.contains("IllegalStateException: boom"));
    }
}
