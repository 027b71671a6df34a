/*
 * Sets up process-wide state once when the application process starts. It creates the storage
 * directories, turns on logging, installs the crash handler, configures the shared image loader
 * singleton and schedules the keep-alive alarm. isCameraWifi is a static helper that other classes
 * call to decide whether the current Wi-Fi network belongs to a camera, by matching substrings of
 * the SSID.
 */
package com.alranix.cam.ivdriver;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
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
        // getWifiSsid may return null, which counts as not a camera. The test is a substring
        // match, so an SSID that contains one of the markers anywhere qualifies.
        String s = NetworkUtils.getWifiSsid(context);
        return s != null && (s.contains("SENONCAM") || s.contains("V-Car") || s.contains("BOYOCAM"));
    }

    /**
     * create directories
     */
    private void createDirectories() {
        // The app root is created first, along with any missing parents. The three ensureDir calls
        // then handle the image, thumbnail and video folders.
        File f = new File(StoragePaths.appRoot);
        if (!f.exists()) {
            f.mkdirs();
        }
        FileUtils.ensureDir("ivdriver", StoragePaths.imageDir);
        FileUtils.ensureDir("ivdriver", StoragePaths.thumbnailDir);
        FileUtils.ensureDir("ivdriver", StoragePaths.videoDir);
    }

    private void initImageLoader(Context context) {
        // The disk cache lives in the directory that StorageUtils picks for this context.
        // UnlimitedDiskCache itself sets no size limit.
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // These defaults apply to every display call that passes no options of its own. The app
        // logo stands in for empty URIs and for failed loads, and results are cached both in
        // memory and on disk.
        DisplayImageOptions defOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.app_logo)
            .showImageOnFail(R.drawable.app_logo)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
        // Decoded bitmaps are capped at 480x800 in memory and only one size per image is kept. An
        // LRU cache of 2 MB holds them. Three worker threads take tasks first in, first out, and
        // cache files are named by hash code.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(480, 800).denyCacheImageMultipleSizesInMemory()
            .diskCacheExtraOptions(480,800, null)
            .threadPoolSize(3)
            .tasksProcessingOrder(QueueProcessingType.FIFO)
            .denyCacheImageMultipleSizesInMemory()
            .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
            .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
            .diskCache(new UnlimitedDiskCache(cacheDir))
            .diskCacheSize(50 * 1024 * 1024)
            .diskCacheFileCount(100)
            .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
            .imageDownloader(new BaseImageDownloader(context))
            .imageDecoder(new BaseImageDecoder(true))
            .defaultDisplayImageOptions(defOptions)
            .writeDebugLogs()
            .build();

        // The singleton must be initialised before anything else uses it. Application.onCreate
        // runs before any activity is created, so this ordering holds.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate() {
        // These steps run before any activity starts, so the directories, the logger, the crash
        // handler and the image loader are ready when MainActivity first uses them.
        super.onCreate();
        createDirectories();
        initSdk();
        initImageLoader(this);
        KeepAliveService.scheduleAlarm(this, 0L);
    }
}
