/*
 * Keeps a user id and three independent boolean flags under fixed keys in one preferences file.
 * Reads fall back to null for the id and false for each flag when nothing has been stored yet.
 */
package com.lanrator.mswk.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "user" preferences file, opened in private mode. Every setter commits
 * synchronously, so the calling thread blocks until the value is written.
 */
public class UserSP {

	SharedPreferences userInfo;

	Activity activity;

	public UserSP(Activity activity) {
		this.activity = activity;
		this.userInfo = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	public void setValue(String userId) {
		userInfo.edit().putString("userId", userId).commit();
	}

	public String getIdValue() {
		// Returns null until setValue has stored an id.
		return userInfo.getString("userId", null);
	}
	
	public void setLoginisFirst(boolean isFirst) {
		userInfo.edit().putBoolean("firstLogin", isFirst).commit();
	}

	public boolean isLoginisFirst() {
		return userInfo.getBoolean("firstLogin", false);
	}
	
	public void setWifiSeting(boolean isWifi) {
		userInfo.edit().putBoolean("wifi", isWifi).commit();
	}

	public boolean isWifiSeting() {
		return userInfo.getBoolean("wifi", false);
	}
	
	/**
	 * Writes the "jiazhai" key, which is separate from the "firstLogin" key behind
	 * setLoginisFirst, so the two first-login pairs never affect each other.
	 */
	public void setFirstLogin(boolean isFirst) {
		userInfo.edit().putBoolean("jiazhai", isFirst).commit();
	}
	public boolean isFirstLogin(){
		return userInfo.getBoolean("jiazhai", false);
	}

}
