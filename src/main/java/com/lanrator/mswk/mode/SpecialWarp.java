/*
 * getSpecialWarp maps one page onto specials, is_more and last_time_id with Gson, and missing keys
 * leave null, false and 0. It has the same shape as HomeVideoBeanWarp but holds Special rows.
 */
package com.lanrator.mswk.mode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * One page of Video/getSpecialList.
 */
public class SpecialWarp {

	private ArrayList<Special> specials;
	private boolean is_more;
	private int last_time_id;

	public static SpecialWarp getSpecialWarp(JsonElement data) {
		return new Gson().fromJson(data, SpecialWarp.class);
	}

	public ArrayList<Special> getSpecials() {
		return specials;
	}

	public boolean getIs_more() {
		return is_more;
	}

	public int getLast_time_id() {
		return last_time_id;
	}
}
