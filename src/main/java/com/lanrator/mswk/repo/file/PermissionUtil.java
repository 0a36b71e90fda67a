/*
 * Answers permission checks: one asks the package manager whether this app's own package holds
 * audio recording, the other checks a named permission for the current Binder caller.
 */
package com.lanrator.mswk.repo.file;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

public class PermissionUtil {
	public static boolean isRecordGranted(Context ctx){
		PackageManager pkgMgr = ctx.getPackageManager();
		int rc = pkgMgr.checkPermission(
		        Manifest.permission.RECORD_AUDIO, ctx.getPackageName());
		return rc == PackageManager.PERMISSION_GRANTED;
	}
	
	public static boolean isGranted(Context ctx,String permission){
		// Outside an incoming Binder transaction these give this process's own uid and pid.
		int uid = Binder.getCallingUid();
		int pid = Binder.getCallingPid();
		int rc = ctx.checkPermission(permission, pid, uid);
		return rc == PackageManager.PERMISSION_GRANTED;
	}
}
