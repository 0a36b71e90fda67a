/*
 * Stand-in for the ShareSDK social-share kit, which cannot be had here: nothing to initialise,
 * as OnekeyShare hands its text to Android's own share sheet.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
