/*
 * Directory names under an app folder on external storage, read once when the class loads.
 * Subdirectory names start with a slash, so they append straight onto a path.
 */
package com.alranix.cam.util;

import android.os.Environment;

public class StoragePaths {

	public static String externalRoot = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static String appRoot = externalRoot + "/ExampleCam";

	public static String imageDir = "/image";

	public static String videoDir = "/video";

	public static String thumbnailDir = "/thumbnails";

	public static String cacheDir = "/cache";
}
