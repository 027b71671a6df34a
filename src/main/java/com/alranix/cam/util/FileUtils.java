/*
 * Builds paths under the app's storage root and creates the directories they need.
 */
package com.alranix.cam.util;

import java.io.File;

public class FileUtils {

	public static String TAG = "FileTools";

	public static String resolveAppPath(String location) {
		return StoragePaths.appRoot + File.separator + location;
	}

	/**
	 * With base name "cam", dir "/video" and ext ".mp4", the result is
	 * appRoot/cam/video/yyyyMMddHHmmss.mp4. Only the directory is created, and two calls in the
	 * same second return the same name.
	 */
	public static String buildFilePath(String baseName, String dirName,
			String ext) {
		File dirFile = new File(FileUtils.resolveAppPath(baseName) + dirName);
		dirFile.mkdirs();
		return dirFile.getAbsolutePath() + File.separator
				+ timestampName(ext);
	}

	public static void ensureDir(String domain, String name) {
		File file = new File(FileUtils.resolveAppPath(domain) + name);
		file.mkdirs();
	}

	public static String timestampName(String ext) {
		return TimeUtils.formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss")
				+ ext;
	}
}
