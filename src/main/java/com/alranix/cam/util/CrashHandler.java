/*
 * Writes uncaught exceptions to a text file on external storage, then passes them on. init()
 * installs the singleton as the default handler, keeps the previous handler and stores the
 * application context that the log writer needs, so init() must run first. On a crash, the file
 * gets a timestamp, app and device details, and the stack trace. After that the earlier handler
 * runs, or the process is killed if there was none.
 */
package com.alranix.cam.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private CrashHandler() {

	}

	/**
	 * Resolved once, when the class loads.
	 */
	private final static String crashLogDir = Environment
			.getExternalStorageDirectory().getPath() + "/CrashLogs/";

	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context appContext;

	public static CrashHandler getInstance() {
		return instance;
	}

	private void writeEnvInfo(PrintWriter writer)
			throws PackageManager.NameNotFoundException {
		PackageManager pm = appContext.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(),
				PackageManager.GET_ACTIVITIES);
		writer.print("App Version: ");
		writer.print(pi.versionName);
		writer.print('_');
		writer.println(pi.versionCode);
		writer.print("OS Version: ");
		writer.print(Build.VERSION.RELEASE);
		writer.print("_");
		writer.println(Build.VERSION.SDK_INT);
		writer.print("Vendor: ");
		writer.println(Build.MANUFACTURER);
		writer.print("Model: ");
		writer.println(Build.MODEL);
		writer.print("CPU ABI: ");
		writer.println(Build.CPU_ABI);
	}

	private void saveCrashLog(Throwable ex) {
		// When storage is not mounted nothing is written, but uncaughtException still goes on to
		// the earlier handler.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.w("CrashHandler", "sdcard unmounted,skip dump exception");
			return;
		}
		this.ensureLogDir();
		long timeMills = System.currentTimeMillis();
		Date date = new Date(timeMills);
		String timeStr = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss")
				.format(date);
		String pkgName = appContext.getPackageName();
		// The name joins the directory, a colon, the package name and the timestamp, with no
		// separator between the last two.
		File file = new File(new StringBuilder(crashLogDir).append(":")
				.append(pkgName).append(timeStr).append(".txt").toString());
		try {
			PrintWriter writer = new PrintWriter(new BufferedWriter(
					new FileWriter(file)));
			writer.println(timeStr);
			writeEnvInfo(writer);
			writer.println();
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e("CrashHandler", "dump crash info failed");
		}
	}

	private void ensureLogDir() {
		File file = new File(crashLogDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Hook run after the crash log has been written.
	 */
	private void onDumped() {

	}

	public void init(Context context) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// The application context is kept instead of the one passed in, which may be
		// shorter-lived.
		appContext = context.getApplicationContext();
		ensureLogDir();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashLog(ex);
		onDumped();
		ex.printStackTrace();
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
