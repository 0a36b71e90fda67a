/*
 * Keeps downloaded pictures in an images folder under the app cache directory, each file named
 * after its address's hashCode; clearFiles empties that folder.
 */
package com.lanrator.mswk.imageloader;

import android.content.Context;

import java.io.File;

/**
 * The folder of downloaded pictures, one file per address.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	File getFile(String url) {
		// Two addresses with the same hashCode map to the same file.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public void clearFiles() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
