/*
 * Read-only video card. getHomeVideoBean turns a JSON array into a list of these with Gson, which
 * matches each key to the field of the same name, so renaming a field stops that key from being
 * read.
 */
package com.lanrator.mswk.mode;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * A video card of the home screen and of the ranking.
 */
public class HomeVideoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String teacher;
	private String subject;
	private String pic_path;
	private String video_path;
	private String time_length;
	private String visit_count;
	private String vote;
	/**
	 * Unlike in SearchBean, is_match is a boolean here.
	 */
	private boolean is_match;
	private String label_name;

	public static List<HomeVideoBean> getHomeVideoBean(JsonElement data) {
		// The anonymous TypeToken subclass keeps the List<HomeVideoBean> element type past
		// erasure, so Gson builds HomeVideoBean objects rather than maps.
		return new Gson().fromJson(data, new TypeToken<List<HomeVideoBean>>() {
		}.getType());
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTeacher() {
		return teacher;
	}

	public String getSubject() {
		return subject;
	}

	public String getPic_path() {
		return pic_path;
	}

	public String getVideo_path() {
		return video_path;
	}

	public String getTime_length() {
		return time_length;
	}

	public String getVisit_count() {
		return visit_count;
	}

	public String getVote() {
		return vote;
	}

	public boolean getIs_match() {
		return is_match;
	}

	public String getLabel_name() {
		return label_name;
	}
}
