/*
 * Static helpers for Android screens: one sorts the current connection into Wi-Fi, another network
 * or none, and one debounces taps through a static last-accepted click time.
 */
package com.lanrator.mswk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 公用类
 */
public class Common {
	private static long lastClickTime;
	/**
	 * 检查网络的连接类型
	 * 
	 * @param context
	 *            上下文
	 * @return WifiNet:wifi连接 G2G3Net:2g,3g连接 BadNet:没有网络
	 */
	public static StateNet netState(Context context) {
		// 检查网络连接
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo;
		// 获取活动的网络连接信息
		networkInfo = cManager.getActiveNetworkInfo();
		StateNet ret;
		if (networkInfo != null && networkInfo.isAvailable()) {
			// Any available active network that is not Wi-Fi connected or connecting counts as
			// G2G3Net, whatever its actual type.
			NetworkInfo.State wifi = cManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			// wifi
			if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				ret = StateNet.WifiNet;
			} else {
				// 2g,3g
				ret = StateNet.G2G3Net;
			}
			// 没有网络
		} else {
			ret = StateNet.BadNet;
		}
		return ret;
	}


	/**
	 * 判断是否在500毫秒内重复点击
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A tap 300 ms after the last accepted one returns true without updating lastClickTime;
		// one 600 ms later is accepted and stored, and a zero or negative gap is also accepted.
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static enum StateNet {
		BadNet, WifiNet, G2G3Net;
	}
}
