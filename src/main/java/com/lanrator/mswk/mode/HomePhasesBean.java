/*
 * Serializable, read-only row holding a stage's id and name with its HomeVideoBean list; that list
 * is returned as stored, so a caller who changes it changes this row.
 */
package com.lanrator.mswk.mode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A stage row of the home screen with its latest videos.
 */
public class HomePhasesBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private ArrayList<HomeVideoBean> videos;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<HomeVideoBean> getVideos() {
		return videos;
	}
}
