/*
 * getHomeVideoBeanWarp maps a JSON object onto this class by field name with Gson; any key the
 * object lacks leaves its field at the Java default of null, false or 0.
 */
package com.lanrator.mswk.mode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * One page of videos, from Video/searchVideo and Video/getCollectVideoByUser.
 */
public class HomeVideoBeanWarp {

	private ArrayList<SearchBean> videolist;
	private boolean is_more;
	private int last_time_id;

	public static HomeVideoBeanWarp getHomeVideoBeanWarp(JsonElement data) {
		return new Gson().fromJson(data, HomeVideoBeanWarp.class);
	}

	public ArrayList<SearchBean> getVideolist() {
		return videolist;
	}

	public boolean getIs_more() {
		return is_more;
	}

	public int getLast_time_id() {
		return last_time_id;
	}
}
