package com.alranix.cam.ivdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.alranix.cam.util.CrashHandler;
import com.alranix.cam.util.StoragePaths;
import com.android.common.service.KeepAliveService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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
        assertEquals(300000L, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        assertEquals(KeepAliveService.class.getName(),
            shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
