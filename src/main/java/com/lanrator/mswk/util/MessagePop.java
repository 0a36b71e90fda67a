/*
 * Shows short toasts from either a text or a string resource id; the int overload makes Toast look
 * up the resource.
 */
package com.lanrator.mswk.util;

import android.content.Context;
import android.widget.Toast;

public class MessagePop {

	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context context, int msgId) {
		Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
	}
}
