/*
 * Serializable, read-only special. Its id is numeric, unlike the string ids of most other beans,
 * and it also holds a name, a username and a pic_path.
 */
package com.lanrator.mswk.mode;

import java.io.Serializable;

/**
 * A special: a collection of videos on one theme.
 */
public class Special implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String username;
	private String pic_path;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUsername() {
		return username;
	}

	public String getPic_path() {
		return pic_path;
	}
}
