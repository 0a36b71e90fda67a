/*
 * Reads the installed app's versionName from the PackageManager, using the app's own package name.
 */
package com.lanrator.mswk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

	/**
	 * The installed versionName, or "" when the package lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		try {
			// The flag 0 asks for the basic PackageInfo with no extra sections.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
