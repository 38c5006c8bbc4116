/*
 * Maps each CacheFolder to a directory and builds cache file paths from a URL's hash. A single
 * instance is created on the first getInstance call. When external storage is mounted, the
 * constructor creates one folder per enum constant under the storage root. Otherwise it records
 * only the app cache directory, under Default. In that fallback case getDir returns the Default
 * directory whatever folder is asked for, and getFile joins the chosen directory with getFilename.
 */
package io.bluemoon.externalsource;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileCache {
	private static FileCache _instance;

	/**
	 * True when storage was not mounted at construction; the map then holds only the Default
	 * entry, so getDir must ignore its argument or it would get null.
	 */
	private boolean isDefaultCacheDir = false;
	Map<CacheFolder, File> mpCacheDir = new HashMap<CacheFolder, File>();

	private FileCache(Context context) {
		// The directories where the files will be stored
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			for (CacheFolder cf : CacheFolder.values()) {
				File f = new File(Environment.getExternalStorageDirectory(),cf.name());
				
				mpCacheDir.put(cf, f);
				if(!f.exists())
					f.mkdirs();
			}
		} else {
			// no external storage: everything goes to the app's cache dir
			isDefaultCacheDir = true;
			File defaultDir = context.getCacheDir();
			mpCacheDir.put(CacheFolder.Default, defaultDir);
			if (!defaultDir.exists())
				defaultDir.mkdirs();
		}
	}

	public static synchronized FileCache getInstance(Context context) {
		if (null == _instance) {
			// Only the context from the first call decides the directories; contexts passed later
			// are ignored.
			_instance = new FileCache(context);
		}
		return _instance;

	}

	public String getFilename(CacheFolder cacheFolder, String url) {
		// Identify files by the hashcode of the url
		return String.valueOf(url.hashCode());
	}

	public File getFile(CacheFolder cacheFolder, String url) {
		return new File(getDir(cacheFolder), getFilename(cacheFolder, url));

	}

	public File getDir(CacheFolder cacheFolder) {
		File retDir = isDefaultCacheDir ? mpCacheDir.get(CacheFolder.Default)
				: mpCacheDir.get(cacheFolder);
		return retDir;
	}

	public static enum CacheFolder {
		Default,
		LockScreenBG,
		LockScreenBG_Thum,
		LockScreenPivot,
		Fonts,
		Presist,
		Temp,
		Voice;

	}
}
