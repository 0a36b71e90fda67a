/*
 * Serializable, read-only grade with no setters, so its fields are set only by reflection, as a
 * JSON reader does; getSubjects returns the stored list itself.
 */
package com.lanrator.mswk.mode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A grade of a stage, with its subjects.
 */
public class GradesBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private ArrayList<SubjectsBean> subjects;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<SubjectsBean> getSubjects() {
		return subjects;
	}
}
