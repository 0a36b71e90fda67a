/*
 * getUserBean reads the data object with Gson into userId and a phases list of KemuBean stages,
 * the same kind of tree that NianjiDataBean holds.
 */
package com.lanrator.mswk.mode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * The registration answer of User/getBase: the user id and the stages.
 */
public class UserBean {

	private String userId;
	private ArrayList<KemuBean> phases;

	public static UserBean getUserBean(JsonElement data) {
		return new Gson().fromJson(data, UserBean.class);
	}

	public String getUserId() {
		return userId;
	}

	public ArrayList<KemuBean> getPhases() {
		return phases;
	}
}
